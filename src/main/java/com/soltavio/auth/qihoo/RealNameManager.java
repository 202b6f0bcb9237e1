/*
 * Runs phone login and real-name checks. loginByPhone posts the phone number and code, and on
 * success passes the returned cuid to checkIdCard. The status code that comes back decides whether
 * to store the cuid as the "token" preference, show the real-name form, show the minor dialog, or
 * report a system error. The form's submit button sends the name and ID number through
 * submitIdCard. Response handlers run on HttpClient worker threads, so UI work is posted with
 * runOnUiThread. The static fields track one form and its latest input at a time.
 */
package com.soltavio.auth.qihoo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameManager {
    /**
     * Latest text of the name field, updated after each edit; it is static, so a value from an
     * earlier form remains until it is overwritten.
     */
    private static String realName;
    private static String idCard;
    /**
     * Views of the most recently built form; each showRealNameDialog call replaces them, and the
     * listeners read these fields when they run.
     */
    private static EditText nameInput;
    private static EditText idCardInput;
    private static Button submitButton;
    private static Dialog dialog;


    @SuppressLint("HardwareIds")
    public static void loginByPhone(Activity activity, String phone, String verifyCode, VerifyCallback callback) {
        Map<String,Object> params=HttpClient.commonParams();
        params.put("loginType","phone");
        params.put("phone",phone);
        params.put("verifyCode",verifyCode);
        // The device's ANDROID_ID string is sent with the login fields; SuppressLint silences the
        // lint warning about reading hardware ids.
        String androidId  = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("android_id",androidId);
        HttpClient.postAsync(false,"https://api.example/p60/uc/user/auth",params, new ResultCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // Code 0 means logged in. Code 1002, logged as a failed sign check, resends
                    // the request, which gets a fresh timestamp and so a fresh sign. Any other
                    // code reports failure.
                    int code = jsonObject.getInt("code");
                    if(code==0){
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        String cuid = dataObject.getString("cuid");
                        checkIdCard(activity, cuid);
                        // Fires as soon as the ID check is started, before its result arrives, so
                        // success here means only that the login succeeded.
                        callback.onSuccess();
                    }else if(code==1002){
                        LogUtil.log("HttpPostRequest","手机号码登录验签失败，重新请求");
                        loginByPhone(activity, phone, verifyCode, callback);
                    }else {
                        callback.onFailure();
                    }
                } catch (JSONException e) {
                    // Parse failures take the same path as network errors and show the exception
                    // message as a toast.
                    onError(e.getMessage());
                }

            }

            @Override
            public void onError(String error) {
                LogUtil.log("HttpPostRequest","手机号码登录失败"+error);
                ToastUtil.showToast(activity, error);
            }
        });
    }


    private static void checkIdCard(Activity activity, String cuid) {
        // Unlike login, this map does not start from commonParams, so only cuid is sent.
        Map<String,Object> params=new HashMap<>();
        params.put("cuid",cuid);
        HttpClient.postAsync(false, "https://api.example/p60/uc/user/verify/idCard/check",params, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = responseJson.getInt("code");
                    // Code 0 stores cuid as the token, 1 shows the minor dialog, 2 opens the form,
                    // 500 shows the system error toast, and 1002 resends; any other code does
                    // nothing.
                    switch (code){
                        case 1:  activity.runOnUiThread(() -> showMinorDialog(activity));
                            break;
                        case 0: PrefsUtil.putString(activity,"token",cuid);
                            break;
                        case 2:  activity.runOnUiThread(() -> showRealNameDialog(activity, cuid));
                            break;
                        case 500: activity.runOnUiThread(() -> showSystemError(activity));
                            break;
                        case 1002:
                            checkIdCard(activity,cuid);
                            break;
                    }

                } catch (JSONException e) {
                    // JSON解析异常处理
                    onError(e.getMessage());
                }


            }
            @Override
            public void onError(String error) {
                LogUtil.log("RealName Error",error);
                ToastUtil.showToast(activity, "实名认证失败，请关闭游戏再试！");
            }
        });
    }

    /**
     * Builds a new form each time and overwrites the static view and dialog fields. The watchers
     * copy each field into realName and idCard after every change, so the submit handler reads the
     * latest values.
     */
    private static void showRealNameDialog(Activity activity, String cuid) {
        dialog = new Dialog(activity, R.style.native_insert_dialog);
        dialog.setContentView(R.layout.realname_layout);
        nameInput = dialog.findViewById(R.id.idCardName);
        idCardInput = dialog.findViewById(R.id.idCardValue);
        submitButton = dialog.findViewById(R.id.realNameBtn);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                realName = nameInput.getText().toString();
            }
        });

        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                idCard= idCardInput.getText().toString();
            }
        });

        submitButton.setOnClickListener(v -> {
            // Only the ID length is checked: 18 or more characters passes, while 17 shows the
            // input error toast. A name never typed stays null, and Gson's default settings leave
            // it out of the JSON.
            if (idCard!=null&&idCard.length()>=18){
                // Disabling the button blocks repeat submits until onRejected enables it again on
                // the UI thread.
                submitButton.setEnabled(false);
                submitIdCard(activity, cuid, realName, idCard,new RealNameCallback() {
                    @Override
                    public void onVerified() {
                            // Runs on the HTTP worker thread; Dialog.dismiss posts itself to the
                            // dialog's thread when it is called from another thread.
                            dialog.dismiss();
                    }

                    @Override
                    public void onRejected() {
                        activity.runOnUiThread(() -> submitButton.setEnabled(true));
                        ToastUtil.showToast(activity, "实名认证失败，请核对信息后重试！");
                    }
                });
            }else {
                ToastUtil.showToast(activity, "输入有误，请检查！");
            }
        });

        // The form cannot be cancelled, so back presses and outside taps cannot close it; only
        // onVerified dismisses it.
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
        //对话框宽度设为屏幕宽度的95%
        android.view.WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int scrWidth = dm.widthPixels;
        // Width is 95% of the screen: a 1080-pixel-wide screen gives 1026.
        params.width = (int)(scrWidth * 0.95);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Posts the typed name and ID number with the cuid and reports the outcome through the
     * RealNameCallback.
     */
    private static void submitIdCard(Activity activity, String cuid, String name, String idCard, RealNameCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id_card",idCard);
        params.put("name",name);
        params.put("cuid",cuid);
        HttpClient.postAsync(false,"https://api.example/p60/uc/user/verify/idCard",params,new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.log("RealName===",response);
               try {
                   JSONObject responseJson = new JSONObject(response);
                   int code = responseJson.getInt("code");
                   // Code 0 stores the token and closes the form. Code 1 closes it, then shows the
                   // minor dialog through a new thread that posts to the UI thread. Code 500 or a
                   // parse failure rejects, and 1002 resends.
                   if (code==0){
                       PrefsUtil.putString(activity,"token",cuid);
                       callback.onVerified();
                   }else if (code==1){
                       callback.onVerified();
                       new Thread(() -> runMinorDialog(activity)).start();
                   }else if(code==500){
                       callback.onRejected();
                   }else if(code==1002){
                       LogUtil.log("realNameRequest","验签失败，重新请求");
                       submitIdCard(activity,cuid,name,idCard,callback);
                   }
               }catch (JSONException e){
                   e.printStackTrace();
                   callback.onRejected();
               }

            }

            @Override
            public void onError(String errorMessage) {
                // Rejects first, then reads a msg field. The error strings HttpClient produces are
                // plain text, so the toast appears only when the message is JSON with that field.
                callback.onRejected();
                try {
                    JSONObject json = new JSONObject(errorMessage);
                    String msg = json.getString("msg");
                    ToastUtil.showToast(activity,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    private static void showMinorDialog(Activity activity) {
        // Ends the app: finish closes the activity and System.exit stops the process; the dialog
        // cannot be cancelled, so this button is the only way out.
        com.kongzue.dialogx.dialogs.MessageDialog.build().setTheme(com.kongzue.dialogx.DialogX.THEME.LIGHT).setTitle("提示").setMessage("未成年人禁止进入游戏！").setOkButton("退出游戏").setOkButtonClickListener((dialog, v) -> {
            activity.finish();
                        System.exit(0);
            return false;
        }).setCancelable(false).show();
    }

    /**
     * Moves from a worker thread onto the UI thread before building the dialog.
     */
    private static void runMinorDialog(Activity activity) {
        activity.runOnUiThread(() -> showMinorDialog(activity));
    }


    private static void showSystemError(Activity activity){
        // Creates the Toast directly, so it must run on the UI thread, which checkIdCard ensures
        // with runOnUiThread.
        Toast.makeText(activity,"系统错误，请重启游戏！",Toast.LENGTH_SHORT).show();
    }

}
