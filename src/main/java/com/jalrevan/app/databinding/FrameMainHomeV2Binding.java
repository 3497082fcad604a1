/*
 * Binds the home layout's sixteen id'd views to public final fields, which mapBindings finds once
 * in the constructor through the id-to-slot table. With no variables, setVariable and
 * onFieldChange take nothing, and executeBindings only clears the dirty flag. That flag is set at
 * construction and by invalidateAll, so hasPendingBindings is true only until the next
 * executeBindings. bind checks the root's layout tag before building the binding.
 */
package com.jalrevan.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.jalrevan.app.R;

/**
 * Written by hand as the data binding build generates it from res/layout/frame_main_home_v2.xml,
 * which declares no variables: the binding only holds the views that have ids.
 */
public class FrameMainHomeV2Binding extends ViewDataBinding {

    /**
     * The layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each view id maps to the slot of the bindings array that the constructor casts from. A
        // new view needs an entry here, a field, a cast at the same index and a larger array size.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hot_refresh, 1);
        sViewsWithIds.put(R.id.home_scroll_view, 2);
        sViewsWithIds.put(R.id.hot_banner, 3);
        sViewsWithIds.put(R.id.ppt1, 4);
        sViewsWithIds.put(R.id.pptv1, 5);
        sViewsWithIds.put(R.id.ppt2, 6);
        sViewsWithIds.put(R.id.pptv2, 7);
        sViewsWithIds.put(R.id.ppt3, 8);
        sViewsWithIds.put(R.id.pptv3, 9);
        sViewsWithIds.put(R.id.hot_recycler, 10);
        sViewsWithIds.put(R.id.bottomimg1, 11);
        sViewsWithIds.put(R.id.bottomimg2, 12);
        sViewsWithIds.put(R.id.bottomimg3, 13);
        sViewsWithIds.put(R.id.bottomimg4, 14);
        sViewsWithIds.put(R.id.rl_home_title, 15);
        sViewsWithIds.put(R.id.home_search, 16);
    }

    // views
    public final com.scwang.smartrefresh.layout.SmartRefreshLayout hotRefresh;
    public final com.jalrevan.app.view.MyScrollView homeScrollView;
    public final com.jalrevan.app.view.HotBanner hotBanner;
    public final android.widget.ImageView ppt1;
    public final android.widget.TextView pptv1;
    public final android.widget.ImageView ppt2;
    public final android.widget.TextView pptv2;
    public final android.widget.ImageView ppt3;
    public final android.widget.TextView pptv3;
    public final android.support.v7.widget.RecyclerView hotRecycler;
    public final android.widget.ImageView bottomimg1;
    public final android.widget.ImageView bottomimg2;
    public final android.widget.ImageView bottomimg3;
    public final android.widget.ImageView bottomimg4;
    public final android.widget.RelativeLayout rlHomeTitle;
    public final android.widget.TextView homeSearch;
    // dirty flags: 0x1 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FrameMainHomeV2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 17 slots cover indexes 1 to 16 from the table above; slot 0 is not read here.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.hotRefresh = (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[1];
        this.homeScrollView = (com.jalrevan.app.view.MyScrollView) bindings[2];
        this.hotBanner = (com.jalrevan.app.view.HotBanner) bindings[3];
        this.ppt1 = (android.widget.ImageView) bindings[4];
        this.pptv1 = (android.widget.TextView) bindings[5];
        this.ppt2 = (android.widget.ImageView) bindings[6];
        this.pptv2 = (android.widget.TextView) bindings[7];
        this.ppt3 = (android.widget.ImageView) bindings[8];
        this.pptv3 = (android.widget.TextView) bindings[9];
        this.hotRecycler = (android.support.v7.widget.RecyclerView) bindings[10];
        this.bottomimg1 = (android.widget.ImageView) bindings[11];
        this.bottomimg2 = (android.widget.ImageView) bindings[12];
        this.bottomimg3 = (android.widget.ImageView) bindings[13];
        this.bottomimg4 = (android.widget.ImageView) bindings[14];
        this.rlHomeTitle = (android.widget.RelativeLayout) bindings[15];
        this.homeSearch = (android.widget.TextView) bindings[16];
        // Stores this binding on the root's tag, so data binding lookups on that view return it.
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which ends in executeBindings clearing
        // the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Reads and writes of mDirtyFlags are guarded by the instance lock; requestRebind is
        // called after the lock is released.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is recognised, so false reports every variable as not set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // nothing is bound by expressions
    }

    public static FrameMainHomeV2Binding bind(View view, DataBindingComponent bindingComponent) {
        // The data binding build tags the root of this layout with this string. A view from any
        // other layout fails here with a RuntimeException naming its tag.
        if (!"layout/frame_main_home_v2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FrameMainHomeV2Binding(bindingComponent, view);
    }
}
