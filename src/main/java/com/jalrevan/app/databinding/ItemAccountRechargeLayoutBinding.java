/*
 * Binds one recharge option row: a single String amount is shown twice, once with a coin suffix
 * and once with a currency suffix. setNum stores the amount, marks it dirty and asks for a rebind.
 * executeBindings later copies it into both TextViews. A long bit mask shared under the instance
 * lock records what changed between those two steps. The constructor and invalidateAll start with
 * every binding pending, so the first executeBindings always fills both views even if setNum was
 * never called.
 */
package com.jalrevan.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevan.app.BR;
import com.jalrevan.app.R;

/**
 * Written by hand as the data binding build generates it from
 * res/layout/item_account_recharge_layout.xml, which declares the variable num (a String, the
 * amount) and binds tv_gold_coins = num + "金币" and tv_money = num + "元".
 */
public class ItemAccountRechargeLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that the layout gives an id but no binding tag, so mapBindings can still find
     * them; ll_layout is placed at slot 3, after the two bound TextViews.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_layout, 3);
    }

    // views
    public final LinearLayout llLayout;
    public final TextView tvGoldCoins;
    public final TextView tvMoney;
    // variables
    private String mNum;
    // dirty flags: 0x1 num, 0x2 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemAccountRechargeLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 4 is the slot count: slot 0 for the root, 1 and 2 for the tagged TextViews, and 3
        // for ll_layout from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.llLayout = (LinearLayout) bindings[3];
        this.tvGoldCoins = (TextView) bindings[1];
        // Clears the binding tag that mapBindings used to find the view, so the tag slot is free
        // for other use.
        this.tvGoldCoins.setTag(null);
        this.tvMoney = (TextView) bindings[2];
        this.tvMoney.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The 0x2 "all" bit is enough for a full refresh, because executeBindings tests the
            // mask 0x3, which covers both the num and the all bits.
            mDirtyFlags = 0x2L;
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
        switch (variableId) {
            // Any other variable id returns false, which tells the caller this layout does not
            // declare that variable.
            case BR.num:
                setNum((String) variable);
                return true;
        }
        return false;
    }

    public void setNum(String num) {
        this.mNum = num;
        synchronized (this) {
            // The field is written before the lock is taken; only the flag update is guarded, so a
            // rebind after this point sees both changes.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.num);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and zeroing the flags together under the lock means a setNum that runs
            // during the rest of this method sets a fresh bit and causes another pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String num = mNum;

        // Example: after setNum("30") the flags hold 0x1, 0x1 & 0x3 is nonzero, and the views show
        // 30 followed by each suffix.
        if ((dirtyFlags & 0x3L) != 0) {
            this.tvGoldCoins.setText(num + "金币");
            this.tvMoney.setText(num + "元");
        }
    }

    public static ItemAccountRechargeLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged by this layout's inflation is accepted, so a view from a different
        // layout fails here instead of failing later with a class cast.
        if (!"layout/item_account_recharge_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemAccountRechargeLayoutBinding(bindingComponent, view);
    }
}
