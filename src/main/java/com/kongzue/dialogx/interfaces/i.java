package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface i<D extends a_2> {
    boolean a(D dialog, View view);
}
