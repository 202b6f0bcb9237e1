/*
 * Single-method callback that hands an Android WindowInsets value to its implementer.
 */
package com.kongzue.dialogx.interfaces;

import android.view.WindowInsets;

public interface f {
    void a(WindowInsets windowInsets);
}
