package com.jalrevan.app.model;

import java.util.Comparator;

/**
 * Orders albums by update time, most recently updated first. updateTimeFormat is
 * "yyyy-MM-dd HH:mm:ss", so comparing the text compares the times; albums without one go last.
 */
public class SortComparator implements Comparator<SdGoodAlbum> {

    @Override
    public int compare(SdGoodAlbum a, SdGoodAlbum b) {
        String ta = a.getUpdateTimeFormat();
        String tb = b.getUpdateTimeFormat();
        if (ta == null) {
            return tb == null ? 0 : 1;
        }
        if (tb == null) {
            return -1;
        }
        return tb.compareTo(ta);
    }
}
