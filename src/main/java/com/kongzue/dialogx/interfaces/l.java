package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface l<D extends a_2> extends b {
    boolean a(D d, View v, String inputStr);
}
