package com.jalrevan.app;

import android.app.Application;
import android.content.Context;

import com.jalrevan.app.model.DaoMaster;
import com.jalrevan.app.model.DaoSession;

public class MyApplication extends Application {

    private static Context context;
    /** The tip text that the home page receives with its data. */
    public static String tipContent;
    /** The download records (greenDAO). */
    public static DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "download.db").getWritableDb()).newSession();
    }

    public static Context getContext() {
        return context;
    }
}
