package com.soltavio.auth.qihoo;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.configure("jump",false);
    }
}
