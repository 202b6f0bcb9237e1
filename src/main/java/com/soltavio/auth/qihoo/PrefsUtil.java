package com.soltavio.auth.qihoo;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Returns "" for a missing key. Both methods use the "lyn_game" file in private mode.
     */
    public static String getString(Context context, String key) {
    SharedPreferences settings = context.getSharedPreferences("lyn_game", Context.MODE_PRIVATE);
    return settings.getString(key, "");
}
    public static void putString(Context context, String key, String value) {
    SharedPreferences settings = context.getSharedPreferences("lyn_game", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(key, value);
    // commit() writes synchronously and blocks the calling thread.
    editor.commit();
}
}
