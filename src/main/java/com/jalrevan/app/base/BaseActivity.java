/*
 * Gives the app's activities a shared onCreate that asks each subclass for a status bar colour and
 * applies it to the window. It also provides helpers for short toasts, starting activities with
 * optional extras or transitions, reading the status bar height and prompting for notification
 * permission.
 */
package com.jalrevan.app.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {

    /** Gives the status bar its colour: the screen paints the given view, whose colour the window takes. */
    protected abstract void setStatusBarColor(View statusBar);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is never shown: the subclass only paints it, and its colour is copied to the
        // window. Subclasses reach this inside super.onCreate, before their own setContentView, so
        // setStatusBarColor can use resources but not layout views.
        View statusBar = new View(this);
        setStatusBarColor(statusBar);
        // Only a plain colour background is used, and only from API 21, where
        // Window.setStatusBarColor exists; otherwise the window keeps its theme colour.
        if (Build.VERSION.SDK_INT >= 21 && statusBar.getBackground() instanceof ColorDrawable) {
            getWindow().setStatusBarColor(((ColorDrawable) statusBar.getBackground()).getColor());
        }
    }

    /** Lays the content under a translucent status bar. */
    protected void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    protected int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the system dimen by name and returns 0 when the platform has none.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /** Opens cls with the extras of the given intent and the given transition. */
    public void startAnimationActivity(Class<?> cls, Intent intent, int enterAnim, int exitAnim) {
        // setClass replaces any target the intent held but keeps its extras. The transition must
        // follow startActivity to apply to this start.
        intent.setClass(this, cls);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected boolean isNotificationEnabled(Context context) {
        // False when the user has turned off notifications for this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Asks the user to allow notifications, and opens the app's settings on consent. */
    protected void showNotificationPermissionsDialog() {
        new AlertDialog.Builder(this)
                .setMessage("请开启通知权限，以便在通知栏控制播放")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI opens this app's own details page in system settings.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .show();
    }
}
