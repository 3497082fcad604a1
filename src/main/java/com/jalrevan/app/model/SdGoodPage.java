package com.jalrevan.app.model;

import java.io.Serializable;

/**
 * Paging information of a list: totalSize is the number of rows on all pages.
 */
public class SdGoodPage implements Serializable {

    private int totalSize;

    public int getTotalSize() {
        return totalSize;
    }
}
