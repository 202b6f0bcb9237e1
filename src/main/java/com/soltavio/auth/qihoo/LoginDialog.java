/*
 * Shows a non-cancelable phone login dialog that collects a phone number and a verification code,
 * requests the code from a server, then logs in through RealNameManager. showLoginDialog must run
 * first: it builds the dialog and assigns rebindButton, which the text watcher, the code request
 * and the countdown all use. Text watchers copy the inputs into the phone and verifyCode fields,
 * which the two click handlers read. A successful code request starts a two-minute
 * CodeCountDownTimer on the get-code button, and a successful login dismisses the dialog.
 */
package com.soltavio.auth.qihoo;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录弹框
 */
public class LoginDialog {

    private Dialog dialog;
    private String phone;
    private String verifyCode;
    private Button rebindButton;
    private final Activity activity;

    public LoginDialog(Activity act) {
        this.activity = act;
    }

    /**
     * 点击登录验证输入信息
     */
    private void submitLogin(View view) {
        // Only lengths are checked here (11 and 6); the phone is not matched against isValidPhone
        // before loginByPhone.
        if (phone == null || phone.length() != 11) {
            ToastUtil.showToast(activity, "手机号码格式不正确！");
        } else if (verifyCode == null || verifyCode.length() != 6) {
            ToastUtil.showToast(activity, "验证码格式不正确！");
        } else {
            // 登录
            RealNameManager.loginByPhone(activity, phone, verifyCode
                    , new VerifyCallback() {
                        @Override
                        public void onSuccess() {
                            // This is the only path that closes the dialog, since it is not
                            // cancelable.
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.showToast(activity, "验证码不正确，请检查！");
                        }
                    });

        }
    }

    /**
     * Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9, e.g. 13812345678
     * passes and 12812345678 fails. The caller rules out null first.
     */
    public static boolean isValidPhone(String phone) {
        String regex = "^1[3456789]\\d{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 获取验证码
     */
    private void onGetCodeClick(View view) {
        // The length test also covers null before the regex runs.
        if (this.phone == null || this.phone.length() != 11) { //手机号校验
            ToastUtil.showToast(this.activity, "手机号码输入不正确！");
        } else {
            if (!isValidPhone(this.phone)) { //手机号格式
                ToastUtil.showToast(this.activity, "手机号码输入不正确！");
                return;
            }
            // The button stays disabled while the request is pending; an error reply re-enables
            // it, and a success leaves it to the countdown.
            this.rebindButton.setEnabled(false);
            this.sendVerifyCode(this.phone);

        }
    }

    private void sendVerifyCode(String phone) {
        HashMap<String, Object> params = HttpClient.commonParams();
        params.put("phone", phone);
        HttpClient.postAsync(false, "https://p60-uc.example/p60/uc/user/lyn/verifyCode",
                params, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A reply without an integer "code" raises JSONException, handled as a failed
                    // request.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // UI changes go through runOnUiThread, since this callback's thread is not
                        // assumed to be the main one.
                        activity.runOnUiThread(() -> startCountDown());
                        LogUtil.log("LoginPage", "发送成功！");
                        ToastUtil.showToast(activity, "发送成功");
                    } else if(code == 1002) { //code 为 1002 时重新请求
                        // Code 1002 sends the same request again; the button stays disabled until
                        // a later reply settles it.
                        sendVerifyCode(phone);
                    } else {
                        activity.runOnUiThread(() -> rebindButton.setEnabled(true));
                        LogUtil.log("LoginPage", "请求失败" + code);
                        ToastUtil.showToast(activity, "请求失败，请稍后再试！");
                    }
                } catch (JSONException e) {
                    // A parse failure takes the error path, so the button is re-enabled and the
                    // network toast is shown.
                    onError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(() -> rebindButton.setEnabled(true));
                ToastUtil.showToast(activity, "网络异常，请检查网络！");
            }

            // Runs 120000 ms in 1000 ms steps, so the button counts down about 120 seconds before
            // onFinish restores its text.
            private void startCountDown() {
                // 启动倒计时
                CodeCountDownTimer countDownTimer = new CodeCountDownTimer(120 * 1000, 1000,
                        rebindButton, R.string.txt_getMsgCode_validate, activity);
                countDownTimer.start();
            }
        });
    }


    public void showLoginDialog() {
        LogUtil.log("LoginPage", "Login page");
        this.dialog = new Dialog(this.activity, R.style.native_insert_dialog);
        this.dialog.setContentView(R.layout.other_login_view);
        // 手机号
        EditText phoneInput = dialog.findViewById(R.id.phoneNumber);
        // The watcher reads rebindButton, which is assigned further down; it only fires on edits
        // after the dialog is built.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Eleven or more characters enable the button in codeBlue, fewer disable it. An
                // edit during a countdown can re-enable it until the next tick disables it again.
                phone = phoneInput.getText().toString();
                if (phone.length() >= 11) {
                    rebindButton.setTextColor(ContextCompat.getColor(activity, R.color.codeBlue));
                    rebindButton.setEnabled(true);
                } else {
                    rebindButton.setTextColor(ContextCompat.getColor(activity, R.color.codestyle));
                    rebindButton.setEnabled(false);
                }
            }
        });

        // 验证码
        EditText codeInput = dialog.findViewById(R.id.code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // verifyCode is kept in step with the field on every edit, so submitLogin sees the
                // latest text.
                verifyCode = codeInput.getText().toString();
            }
        });

        // 重新获取验证码按钮
        rebindButton = dialog.findViewById(R.id.rebind_sms_btn);
        rebindButton.setOnClickListener(this::onGetCodeClick);

        // 登录按钮
        Button loginBtn = dialog.findViewById(R.id.login);
        loginBtn.setOnClickListener(this::submitLogin);

        // Back press and outside taps cannot close the dialog.
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();

        //设置宽度
        WindowManager.LayoutParams attributes = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        double size = 0.85;
        // Applied after show(); a 1080 px wide screen gives a width of 918 px.
        attributes.width = (int) (this.activity.getResources().getDisplayMetrics().widthPixels * size);
        dialog.getWindow().setAttributes(attributes);
    }
}
