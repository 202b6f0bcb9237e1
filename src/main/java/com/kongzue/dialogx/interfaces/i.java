/*
 * Callback that takes a BaseDialog subtype plus a View and returns a boolean.
 */
package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface i<D extends BaseDialog> {
    boolean a(D dialog, View view);
}
