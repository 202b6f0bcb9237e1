package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface k<D extends a_2> extends b {
    boolean onClick(D d, View v);
}
