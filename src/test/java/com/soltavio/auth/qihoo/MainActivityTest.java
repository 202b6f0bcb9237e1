package com.soltavio.auth.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Activity activity;

    @Test
    public void startOpensTheSignInDialogOnlyWithoutAToken() {
        Dialog login = start();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.phoneNumber));
        assertNotNull(login.findViewById(R.id.code));
        assertNotNull(login.findViewById(R.id.rebind_sms_btn));
        assertNotNull(login.findViewById(R.id.login));
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85),
                login.getWindow().getAttributes().width);

        PrefsUtil.putString(activity, "token", "cuid");
        assertNull(start());
    }

    private Dialog start() {
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getLatestDialog();
    }
}
