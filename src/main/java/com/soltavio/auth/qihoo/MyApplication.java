/*
 * Process startup hook that sets the log tag and turns logging on before initializing DialogX.
 */
package com.soltavio.auth.qihoo;

import android.app.Application;

import com.kongzue.dialogx.DialogX;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.configure("jump",false);
        DialogX.init(this);
    }
}
