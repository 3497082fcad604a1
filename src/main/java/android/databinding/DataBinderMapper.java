package android.databinding;

import android.view.View;

import com.jalrevan.app.R;
import com.jalrevan.app.databinding.FrameMainHomeV2Binding;
import com.jalrevan.app.databinding.ItemAccountRechargeLayoutBinding;
import com.jalrevan.app.databinding.ItemRecordConsumpBinding;

/**
 * Written by hand as the data binding build generates it for this app: DataBindingUtil asks it
 * which binding class belongs to a layout (by layout id, or by the tag on the layout's root) and
 * for the names of the binding variables.
 */
public class DataBinderMapper {

    /** The app's minSdkVersion; ViewDataBinding keeps its tag on R.id.dataBinding from 14 on. */
    public static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.frame_main_home_v2:
                return FrameMainHomeV2Binding.bind(view, bindingComponent);
            case R.layout.item_account_recharge_layout:
                return ItemAccountRechargeLayoutBinding.bind(view, bindingComponent);
            case R.layout.item_record_consump:
                return ItemRecordConsumpBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** Only layouts with a merge root bind several views; this app has none. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/frame_main_home_v2_0":
                return R.layout.frame_main_home_v2;
            case "layout/item_account_recharge_layout_0":
                return R.layout.item_account_recharge_layout;
            case "layout/item_record_consump_0":
                return R.layout.item_record_consump;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
                "_all",
                "bean",
                "num"};
    }
}
