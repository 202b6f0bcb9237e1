/*
 * Drives MainActivity end to end under Robolectric against a SignInService started before and
 * stopped after each test, whose issued SMS codes the tests read back through lastCode. Each test
 * builds the activity anew through start(), which resets the dialog record and returns the latest
 * dialog, the sign-in dialog, or null when none opened. Helpers type into and click views of a
 * dialog by id. waitFor polls a condition while idling the main looper, because replies come on
 * other threads and reach the UI only as posted work runs. Assertions read toasts, dialogs,
 * preferences and the service's codes.
 */
package com.soltavio.auth.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signin.SignInService;

/**
 * Each feature driven from MainActivity as the manifest starts it, against the sign-in service
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Eleven digits starting 139, which the app accepts; the ten-digit number and the 129 prefix
     * in badInputIsToldAndNotSent are refused.
     */
    private static final String PHONE = "13912345678";
    /**
     * yyyyMMdd, the form of the eight birth-date characters after the six-digit prefix of an
     * 18-character ID number.
     */
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.BASIC_ISO_DATE;

    /**
     * JUnit creates a new instance for each test, so every test gets a service with empty code,
     * cuid and adult maps.
     */
    private final SignInService service = new SignInService();
    private Activity activity;

    @Before
    public void startService() throws Exception {
        service.start();
    }

    @After
    public void stopService() {
        // Runs even after a failed test, so the next test's start can bind the same port again.
        service.stop();
    }

    // Start

    @Test
    public void startOpensTheSignInDialogOnlyWithoutAToken() {
        Dialog login = start();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.phoneNumber));
        assertNotNull(login.findViewById(R.id.code));
        assertNotNull(login.findViewById(R.id.rebind_sms_btn));
        assertNotNull(login.findViewById(R.id.login));
        // The dialog width is 85 percent of the screen width, truncated to int: 1080 pixels gives
        // 918.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85),
                login.getWindow().getAttributes().width);

        // With a saved token a new activity shows no dialog, and because start resets ShadowDialog
        // it returns null.
        PrefsUtil.putString(activity, "token", "cuid");
        assertNull(start());
    }

    // SMS code

    @Test
    public void getCodeSendsAnSmsAndCountsDown() {
        Dialog login = start();
        Button getCode = login.findViewById(R.id.rebind_sms_btn);
        // Ten digits leave the send-code button disabled in the codestyle colour; eleven enable it
        // in codeBlue.
        type(login, R.id.phoneNumber, "1391234567");
        assertFalse(getCode.isEnabled());
        assertEquals(activity.getColor(R.color.codestyle), getCode.getCurrentTextColor());
        type(login, R.id.phoneNumber, PHONE);
        assertTrue(getCode.isEnabled());
        assertEquals(activity.getColor(R.color.codeBlue), getCode.getCurrentTextColor());

        // The button is disabled at once, before any reply arrives.
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        waitForToast("发送成功");
        assertNotNull(service.lastCode(PHONE));
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown starts at 120 seconds; it may already read 119 if a tick ran while the
        // looper was idled.
        assertTrue(getCode.getText().toString().matches("(120|119)秒"));
        assertFalse(getCode.isEnabled());

        // Advancing the looper clock 120 seconds runs every remaining tick, after which the button
        // shows its first label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(activity.getString(R.string.txt_getMsgCode_validate), getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    /** The sign header is the md5 of body and time in all 32 hex digits, leading zeros too. */
    @Test
    public void theSignKeepsLeadingZeros() {
        // The md5 of "a" starts with a zero digit, so this fails if the sign comes out shorter
        // than 32 hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HttpClient.md5("a"));
    }

    /** Replies toast from HttpClient's thread: the toast shows and the thread ends. */
    @Test
    public void aToastFromAWorkerThreadShowsAndTheThreadEnds() throws Exception {
        // Cleared first, so the worker's call starts with no toast held in ToastUtil from an
        // earlier test.
        ToastUtil.toast = null;
        Thread worker = new Thread(() -> ToastUtil.showToast(RuntimeEnvironment.getApplication(), "发送成功"));
        worker.start();
        // Waits at most five seconds, so a worker that never ends fails the assertion instead of
        // hanging the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
        waitForToast("发送成功");
    }

    @Test
    public void badInputIsToldAndNotSent() {
        Dialog login = start();
        type(login, R.id.phoneNumber, "12912345678");
        click(login, R.id.rebind_sms_btn);
        assertEquals("手机号码输入不正确！", ShadowToast.getTextOfLatestToast());
        // The refused number never reaches the service, so no code exists for it.
        assertNull(service.lastCode("12912345678"));

        type(login, R.id.phoneNumber, "1391234567");
        click(login, R.id.login);
        assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phoneNumber, PHONE);
        type(login, R.id.code, "12345");
        click(login, R.id.login);
        // A valid phone with a five-character code is still refused, and the sign-in dialog stays
        // open.
        assertEquals("验证码格式不正确！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
    }

    /** A code requested without network: the network-failure dialog sends the request again. */
    @Test
    public void withoutNetworkTheFailureDialogRetries() throws Exception {
        // Stopped before the activity exists, so the send-code request fails: a network toast
        // shows, the button comes back and a message dialog offers a reconnect button.
        service.stop();
        Dialog login = start();
        type(login, R.id.phoneNumber, PHONE);
        click(login, R.id.rebind_sms_btn);
        waitForToast("网络异常，请检查网络！");
        waitFor(() -> login.findViewById(R.id.rebind_sms_btn).isEnabled());
        TextView reconnect = messageDialog("网络连接失败！", "重新连接");

        service.start();
        // The service runs again before this click, so the retried request succeeds and issues a
        // code.
        reconnect.performClick();
        waitForToast("发送成功");
        assertNotNull(service.lastCode(PHONE));
        // Two seconds of looper time are enough for the failure dialog to be gone from the
        // activity's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(findText(activity.getWindow().getDecorView(), "网络连接失败！"));
    }

    // Phone sign-in

    @Test
    public void signInClosesTheDialogAndChecksTheId() {
        Dialog login = signIn(PHONE);
        assertFalse(login.isShowing());
        // A new player's ID check opens the real-name form.
        Dialog form = waitForRealNameForm(login);
        // The real-name form is 95 percent of the screen width: 1080 pixels gives 1026.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95),
                form.getWindow().getAttributes().width);
    }

    @Test
    public void aWrongCodeIsToldAndTheDialogStays() {
        Dialog login = start();
        String code = requestCode(login, PHONE);
        // Changing only the first digit (0 to 1, any other to 0) gives a code that surely differs:
        // 048213 becomes 148213.
        type(login, R.id.code, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click(login, R.id.login);
        waitForToast("验证码不正确，请检查！");
        assertTrue(login.isShowing());
    }

    // ID check, real-name form and minor block

    @Test
    public void anAdultIsVerifiedAndSignsInWithoutTheForm() {
        Dialog form = waitForRealNameForm(signIn(PHONE));
        submitId(form, "张三", "11010119900307001");
        // The 17-character ID is refused at once with a toast; the 18-character one ending in X
        // below is accepted.
        assertEquals("输入有误，请检查！", ShadowToast.getTextOfLatestToast());

        submitId(form, "张三", "11010119900307001X");
        waitFor(() -> !form.isShowing());
        String token = PrefsUtil.getString(activity, "token");
        assertFalse(token.isEmpty());
        assertNull(start());

        // Signing in again on a device without the token: the ID check answers 0 and saves it.
        PrefsUtil.putString(activity, "token", "");
        Dialog login = signIn(PHONE);
        // The token must equal the earlier one because the service keeps one cuid per phone; the
        // form never opens, so the latest dialog is still the sign-in dialog.
        waitFor(() -> token.equals(PrefsUtil.getString(activity, "token")));
        assertTrue(ShadowDialog.getLatestDialog() == login);
        assertNull(start());
    }

    /** A minor's real-name form, then the block, and the ID check that answers 1 on the next sign-in. */
    @Test
    public void aMinorIsBlocked() {
        Dialog form = waitForRealNameForm(signIn(PHONE));
        // A birth date ten years before today keeps the age under 18 on whatever day the test
        // runs.
        submitId(form, "李四", "110101" + LocalDate.now().minusYears(10).format(BIRTH) + "0021");
        waitFor(() -> !form.isShowing());
        messageDialog("未成年人禁止进入游戏！", "退出游戏");
        // A minor gets no token, so the next sign-in repeats the ID check, which answers 1 for the
        // remembered cuid and shows the block without the form.
        assertEquals("", PrefsUtil.getString(activity, "token"));

        signIn(PHONE);
        messageDialog("未成年人禁止进入游戏！", "退出游戏");
    }

    @Test
    public void aRejectedIdCanBeSentAgain() {
        Dialog form = waitForRealNameForm(signIn(PHONE));
        // Characters 7 to 14 read 19901340, month 13 and day 40, so no birth date parses and the
        // service refuses the ID.
        submitId(form, "王五", "110101199013400010");
        assertFalse(form.findViewById(R.id.realNameBtn).isEnabled());
        waitForToast("实名认证失败，请核对信息后重试！");
        waitFor(() -> form.findViewById(R.id.realNameBtn).isEnabled());
        assertTrue(form.isShowing());
        assertEquals("", PrefsUtil.getString(activity, "token"));

        // Without network the button comes back too.
        service.stop();
        // A valid ID against the stopped service: the failure both re-enables the button and opens
        // the reconnect dialog.
        submitId(form, "王五", "11010119900307001X");
        assertFalse(form.findViewById(R.id.realNameBtn).isEnabled());
        waitFor(() -> form.findViewById(R.id.realNameBtn).isEnabled());
        messageDialog("网络连接失败！", "重新连接");
    }

    private Dialog start() {
        // Clears dialogs recorded from earlier activities, so getLatestDialog gives null when this
        // activity shows none.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the closed sign-in dialog; callers find whatever opened next through ShadowDialog.
     */
    private Dialog signIn(String phone) {
        Dialog login = start();
        type(login, R.id.code, requestCode(login, phone));
        click(login, R.id.login);
        waitFor(() -> !login.isShowing());
        return login;
    }

    /** Asks for a code for this phone in the sign-in dialog; returns the code that the SMS carried. */
    private String requestCode(Dialog login, String phone) {
        type(login, R.id.phoneNumber, phone);
        // The earlier code is kept so the wait ends only on a newly issued code, not one left by a
        // previous request for this phone.
        String before = service.lastCode(phone);
        click(login, R.id.rebind_sms_btn);
        waitFor(() -> service.lastCode(phone) != null && !service.lastCode(phone).equals(before));
        return service.lastCode(phone);
    }

    private static Dialog waitForRealNameForm(Dialog login) {
        // Waits until a dialog other than the sign-in one is the latest, then requires it to be
        // the ID form through its name field.
        waitFor(() -> ShadowDialog.getLatestDialog() != login);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNotNull(form.findViewById(R.id.idCardName));
        return form;
    }

    private static void submitId(Dialog form, String name, String idCard) {
        type(form, R.id.idCardName, name);
        type(form, R.id.idCardValue, idCard);
        click(form, R.id.realNameBtn);
    }

    /** The DialogX message dialog showing this message on the activity: checks it, returns its button. */
    private TextView messageDialog(String message, String button) {
        // The text is first awaited in the activity's own views, then the running MessageDialog
        // with that message is taken; get() throws if there is none.
        waitFor(() -> findText(activity.getWindow().getDecorView(), message) != null);
        MessageDialog dialog = (MessageDialog) BaseDialog.getRunningDialogList().stream()
                .filter(d -> d instanceof MessageDialog && message.equals(((MessageDialog) d).getMessage().toString()))
                .findFirst().get();
        assertEquals("提示", dialog.getTitle().toString());
        assertFalse(dialog.isCancelable());
        assertNotNull(findText(activity.getWindow().getDecorView(), "提示"));
        // The button's view is found by its text so callers can click it; null if no view shows
        // that text.
        return findText(activity.getWindow().getDecorView(), button);
    }

    /**
     * Depth-first in child order, matching the whole text exactly, and returns the first match or
     * null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Replies come on HttpClient's threads and reach the UI through the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all; each round idles the main looper, then sleeps 10 ms so reply threads
        // can post, and fails with "timed out" past the limit.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
