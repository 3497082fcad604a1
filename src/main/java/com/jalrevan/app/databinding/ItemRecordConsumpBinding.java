/*
 * Binds one consumption record row: an SdUserLog's content, formatted time and locked money go
 * into three TextViews, with a "+" placed before the money. setBean stores the record, sets dirty
 * bit 0x1 and requests a rebind. executeBindings takes and clears the flags under the instance
 * lock, then reads the three values only when the bean is non-null. The constructor runs
 * invalidateAll, so the first pass always writes all three views.
 */
package com.jalrevan.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.jalrevan.app.BR;
import com.jalrevan.app.model.SdUserLog;

/**
 * Written by hand as the data binding build generates it from res/layout/item_record_consump.xml,
 * which declares the variable bean (an SdUserLog) and binds
 * txt_consume_content = bean.logContent, txt_consume_time = bean.logTimeFormat and
 * txt_consume_money = "+" + bean.lockMoney.
 */
public class ItemRecordConsumpBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * This is null because every view this binding uses carries a binding tag in the layout, so
     * mapBindings finds them all by tag.
     */
    private static final SparseIntArray sViewsWithIds = null;

    // views
    public final TextView txtConsumeContent;
    public final TextView txtConsumeMoney;
    public final TextView txtConsumeTime;
    // variables
    private SdUserLog mBean;
    // dirty flags: 0x1 bean, 0x2 all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemRecordConsumpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 4 is the slot count: slot 0 is the root and slots 1 to 3 are the three tagged
        // TextViews, which the casts below read in that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.txtConsumeContent = (TextView) bindings[1];
        this.txtConsumeContent.setTag(null);
        this.txtConsumeTime = (TextView) bindings[2];
        this.txtConsumeTime.setTag(null);
        this.txtConsumeMoney = (TextView) bindings[3];
        this.txtConsumeMoney.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the "all" bit; the 0x3 mask in executeBindings also accepts it, so a full
            // refresh does not need the bean bit.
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
            case BR.bean:
                // The cast throws ClassCastException if the value for the bean id is not an
                // SdUserLog; any other id returns false.
                setBean((SdUserLog) variable);
                return true;
        }
        return false;
    }

    public void setBean(SdUserLog bean) {
        this.mBean = bean;
        synchronized (this) {
            // OR-ing the bit keeps any flags already pending, so a bean change and an
            // invalidateAll that both come before one pass are handled in a single
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bean);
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
            dirtyFlags = mDirtyFlags;
            // Zeroing the flags inside the same lock as the read means a setBean racing this pass
            // sets a new bit and gets its own pass.
            mDirtyFlags = 0;
        }
        SdUserLog bean = mBean;
        // The locals start as null so that a null bean still reaches the setText calls and blanks
        // all three views.
        String beanLogContent = null;
        String beanLogTimeFormat = null;
        String beanLockMoney = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (bean != null) {
                beanLogContent = bean.getLogContent();
                beanLogTimeFormat = bean.getLogTimeFormat();
                // String concatenation makes this the money with a plus sign in front; for
                // example, a lockMoney of 5 gives "+5".
                beanLockMoney = "+" + bean.getLockMoney();
            }
            // These setText calls run whenever the mask matches, including for a null bean, so a
            // reused row never keeps the previous record's text.
            this.txtConsumeContent.setText(beanLogContent);
            this.txtConsumeTime.setText(beanLogTimeFormat);
            this.txtConsumeMoney.setText(beanLockMoney);
        }
    }

    public static ItemRecordConsumpBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged by this layout's inflation; any other view gets a
        // RuntimeException that quotes its actual tag.
        if (!"layout/item_record_consump_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemRecordConsumpBinding(bindingComponent, view);
    }
}
