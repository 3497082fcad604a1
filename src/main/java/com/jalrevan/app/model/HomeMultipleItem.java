package com.jalrevan.app.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the multi-type home list; itemType picks the row layout.
 */
public class HomeMultipleItem implements MultiItemEntity {

    private int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
}
