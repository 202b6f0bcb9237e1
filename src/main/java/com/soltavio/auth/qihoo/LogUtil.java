/*
 * Wraps Android debug logging behind a global switch and a shared tag, set by configure at
 * startup; each entry is tagged "[tag]subTag".
 */
package com.soltavio.auth.qihoo;

import android.util.Log;

public  class LogUtil {
    public static String tag ="LogUtil";
    public static  boolean disabled=false;
    public static void log(String subTag, String message){
    if (!disabled){
        Log.d("["+tag+"]"+subTag,message);
    }
    }
    public static void  configure(String receiverTag,boolean disable){
        tag =receiverTag;
        disabled =disable;
    }
}
