/*
 * Gives fragments the same start and toast helpers as BaseActivity, working through the host
 * activity.
 */
package com.jalrevan.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** Opens cls with the extras of the given intent and the given transition. */
    public void startAnimationActivity(Class<?> cls, Intent intent, int enterAnim, int exitAnim) {
        intent.setClass(getActivity(), cls);
        startActivity(intent);
        // The transition is applied on the host activity, since a fragment has no
        // overridePendingTransition of its own.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    public void toastUtils(String msg) {
        // Skipped when the fragment is detached, so a late callback does not pass a null context
        // to Toast.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
