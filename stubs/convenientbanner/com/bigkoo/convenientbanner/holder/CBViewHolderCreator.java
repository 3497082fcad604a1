/*
 * Stand-in for ConvenientBanner <= 2.0.5 (com.bigkoo.convenientbanner.holder.CBViewHolderCreator).
 * It holds only the members this app calls.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH> {

    /** Called once per page. */
    VH createHolder();
}
