/*
 * Launch activity that checks the stored "token" preference after the base activity is created,
 * and opens the login dialog only when the token is missing or empty. RealNameManager stores that
 * token after a successful check, so a verified user skips the login on later launches.
 */
package com.soltavio.auth.qihoo;

import android.os.Bundle;

import org.cocos2dx.javascript.AppActivity;

public class MainActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = PrefsUtil.getString(this,"token");
        LogUtil.log("MainActivity","length==="+(token==null?0:token.length()));
          if (token==null||token.length()==0) {
              LoginDialog loginDialog = new LoginDialog(this);
              loginDialog.showLoginDialog();
          }
    }
}
