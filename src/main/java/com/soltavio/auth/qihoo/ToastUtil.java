/*
 * Shows short toasts through one shared static Toast, reusing it by replacing its text; if that
 * throws, a new toast is posted to the main looper instead.
 */
package com.soltavio.auth.qihoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    static Toast toast;
    public static void showToast(Context context,String text){
        try {
            if(toast!=null){
                toast.setText(text);
            }else{
                toast=Toast.makeText(context,text,Toast.LENGTH_SHORT);
            }
            toast.show();
        }catch (Exception e){
            //解决在子线程中调用Toast的异常情况处理：交给主线程显示
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }
}
