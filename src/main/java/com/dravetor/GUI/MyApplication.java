package com.dravetor.GUI;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static MyApplication instance = null;

    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
