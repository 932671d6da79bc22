/*
 * Drives the account screens end to end under Robolectric. Each test builds activities, types into
 * fields, clicks buttons, and reads the resulting toast or the next started activity. The helpers
 * reply, login and requestCode wrap those steps. Server answers arrive asynchronously, so waitFor
 * polls until a toast count, adapter count or text matches. Verification codes are read back from
 * server.sentCode, and loginReply posts User_login directly to check which password is current.
 * Login state persists through SPUtils, so login runs before screens that expect a signed-in user.
 */
package com.renlelia.daikuanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.renlelia.daikuanapp.activity.ChongzhiMima;
import com.renlelia.daikuanapp.activity.ContactsActivity;
import com.renlelia.daikuanapp.activity.DaikuanLaiyuan;
import com.renlelia.daikuanapp.activity.ForgotPassword;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.MimaChongzhi;
import com.renlelia.daikuanapp.activity.Safe;
import com.renlelia.daikuanapp.activity.Tuijian;
import com.renlelia.daikuanapp.activity.Zhuce;
import com.renlelia.daikuanapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (with the country list), log in, forgot and change password, settings, invitations. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerThroughCountryListThenLogIn() {
        // Path: Mine tab, then register, then the country field, which opens the picker for a
        // result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        main.findViewById(R.id.go_zhuce).performClick();
        Zhuce zhuce = next(main, Zhuce.class);
        zhuce.findViewById(R.id.zhuce_guojia).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(zhuce).getNextStartedActivityForResult();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, asked.intent).setup().get();
        ListView list = contacts.findViewById(R.id.Contacts_listView);
        // The country adapter fills asynchronously, so the test waits until all ten rows exist.
        waitFor(() -> list.getAdapter().getCount() == 10);
        row(list, 6).performClick();
        assertEquals("日本", text(row(list, 6), R.id.adapter_country));
        // Robolectric doesn't route the picker's result back by itself, so the result code and
        // intent are handed to the register screen by hand; row 6 must yield the +81 code.
        shadowOf(zhuce).receiveResult(asked.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("+81", text(zhuce, R.id.guojia_code));
        assertEquals("日本", text(zhuce, R.id.guojia_name));

        // An empty referrer field. The password set by fillRegister is abc123, which is the one
        // the login below uses.
        fillRegister(zhuce, "13800000001", "");
        assertEquals("注册成功", reply(zhuce, R.id.zhuce_ok));
        assertTrue(zhuce.isFinishing());
        // Finishing the login screen is the sign that login succeeded.
        assertTrue(login("13800000001", "abc123").isFinishing());
    }

    @Test
    public void countryListSortsByPinyinWithHeadersSideIndexAndSearch() {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.Contacts_listView);
        // Each of the ten rows must carry its own initial as a header. The expected order is the
        // alphabetical order of the names' pinyin spellings.
        waitFor(() -> list.getAdapter().getCount() == 10);
        String names = "";
        for (int i = 0; i < 10; i++) {
            View row = row(list, i);
            names += text(row, R.id.adapter_country);
            assertEquals("ADFHJMRXYZ".substring(i, i + 1), text(row, R.id.adapter_item_head));
        }
        assertEquals("澳大利亚德国法国韩国加拿大美国日本新加坡英国中国", names);

        View side = contacts.findViewById(R.id.contacts_sidebar);
        // 7.5/27 of the height is the middle of the eighth of the 27 SideBar slots, which is index
        // 7, H. Its first row is position 3, after A, D and F.
        float y = side.getHeight() * (7.5f / 27);
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Runs the work queued on the main looper before the hint and scroll position are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("H", text(contacts, R.id.Contacts_centerHintTv));
        assertEquals(3, list.getFirstVisiblePosition());

        ((EditText) contacts.findViewById(R.id.main_editText)).setText("国");
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("德国", text(row(list, 0), R.id.adapter_country));
        ((EditText) contacts.findViewById(R.id.main_editText)).setText("");
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void registerRefusals() {
        // Registers 13800000002 first so a duplicate can be tried at the end.
        register("13800000002", "");
        Zhuce zhuce = Robolectric.buildActivity(Zhuce.class).setup().get();
        // Ten digits: the number is rejected locally before any code is sent.
        type(zhuce, R.id.zhuce_phone, "1380000000");
        zhuce.findViewById(R.id.zhuce_code).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        fillRegister(zhuce, "13800000003", "");
        type(zhuce, R.id.zhuce_yanzheng, "x");
        assertEquals("验证码错误", reply(zhuce, R.id.zhuce_ok));
        // The code is still "x" here, yet the password rule toast appears. Password checks
        // therefore run before the code reaches the server, and a plain click reads the toast
        // without waiting.
        type(zhuce, R.id.zhuce_password, "abcdef");
        zhuce.findViewById(R.id.zhuce_ok).performClick();
        assertEquals("请输入英文数字混合密码", ShadowToast.getTextOfLatestToast());
        type(zhuce, R.id.zhuce_password, "ab12");
        zhuce.findViewById(R.id.zhuce_ok).performClick();
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());

        // Refilling requests a fresh valid code for the taken number, so the only failure left is
        // the duplicate. The screen must stay open.
        fillRegister(zhuce, "13800000002", "");
        assertEquals("该手机号已注册", reply(zhuce, R.id.zhuce_ok));
        assertFalse(zhuce.isFinishing());
    }

    @Test
    public void logInStoresAccountButNoPassword() {
        // The returned uid is expected to be the one stored by the login.
        String uid = register("13800000011", "");
        Login login = login("13800000011", "abc123");
        assertTrue(login.isFinishing());
        assertTrue(SPUtils.getLogin(login));
        assertEquals(uid, SPUtils.getUserId(login));
        assertEquals("0", SPUtils.getMember(login));
        // The empty string is SPUtils' default, so this asserts that no password was saved.
        assertEquals("", SPUtils.getPassword(login));
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // A fresh login screen prefills the saved phone but leaves the password blank.
        assertEquals("13800000011", text(again, R.id.login_phone));
        assertEquals("", text(again, R.id.login_password));
    }

    @Test
    public void logInRefusals() {
        register("13800000012", "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_phone, "13800000012");
        // Phone given, password missing: the password prompt comes first.
        login.findViewById(R.id.Login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "");
        type(login, R.id.login_password, "abc123");
        login.findViewById(R.id.Login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // A wrong password keeps the screen open and the login flag false.
        Login wrong = login("13800000012", "abc999");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertFalse(SPUtils.getLogin(wrong));
    }

    @Test
    public void forgotPasswordResetsIt() {
        register("13800000021", "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.go_zhaohui).performClick();
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.zhshouji, "13800000021");
        // The code is requested for the same number that is typed above, then typed into the code
        // field.
        type(forgot, R.id.zhyanzheng, requestCode(forgot, R.id.forgot_code, "13800000021"));
        forgot.findViewById(R.id.chongzhimima).performClick();
        ChongzhiMima reset = next(forgot, ChongzhiMima.class);
        type(reset, R.id.chshouji, "new456");
        type(reset, R.id.chshouji2, "new456");
        assertEquals("密码重置成功", reply(reset, R.id.chongzhimima1));
        assertTrue(reset.isFinishing());
        // After the reset the new password logs in and the old one is refused.
        assertEquals("0000", loginReply("13800000021", "new456"));
        assertEquals("密码错误", loginReply("13800000021", "abc123"));
    }

    @Test
    public void forgotPasswordRefusals() {
        register("13800000022", "");
        register("13800000023", "");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // Twelve digits are refused before any code is sent.
        type(forgot, R.id.zhshouji, "138000000220");
        forgot.findViewById(R.id.forgot_code).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.zhshouji, "13800000022");
        type(forgot, R.id.zhyanzheng, "h9sm");
        forgot.findViewById(R.id.chongzhimima).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A real code sent for …22 doesn't work for …23, and no screen opens. Codes are tied to
        // the phone they were sent to.
        String code = requestCode(forgot, R.id.forgot_code, "13800000022");
        type(forgot, R.id.zhshouji, "13800000023");
        type(forgot, R.id.zhyanzheng, code);
        forgot.findViewById(R.id.chongzhimima).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());

        type(forgot, R.id.zhshouji, "13800000022");
        // The real code is replaced by one that can never equal it, yet the reset screen still
        // opens. The code is checked only when the new password is submitted.
        type(forgot, R.id.zhyanzheng, code.equals("1234") ? "4321" : "1234");
        forgot.findViewById(R.id.chongzhimima).performClick();
        ChongzhiMima reset = next(forgot, ChongzhiMima.class);
        // Local rules, each case with new password, repeat and expected toast: letters only, too
        // short, mismatch.
        String[][] cases = {{"abcdef", "abcdef", "请输入英文数字混合密码"}, {"ab12", "ab12", "密码长度不能小于6位"},
                {"abc123", "abc124", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            type(reset, R.id.chshouji, c[0]);
            type(reset, R.id.chshouji2, c[1]);
            reset.findViewById(R.id.chongzhimima1).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        type(reset, R.id.chshouji2, "abc123");
        // Valid passwords reach the server, which rejects the wrong code. The old password still
        // works afterward.
        assertEquals("验证码错误", reply(reset, R.id.chongzhimima1));
        assertEquals("0000", loginReply("13800000022", "abc123"));
    }

    @Test
    public void changePasswordFromSafe() {
        register("13800000031", "");
        MainActivity main = loggedInMine("13800000031");
        main.findViewById(R.id.go_safe).performClick();
        Safe safe = next(main, Safe.class);
        safe.findViewById(R.id.go_mimachongzhi).performClick();
        MimaChongzhi change = next(safe, MimaChongzhi.class);
        // Current password, new password, and repeat of the new one, in that order.
        fillChange(change, "abc123", "new789", "new789");
        assertEquals("密码修改成功", reply(change, R.id.chongzhi_queren));
        assertTrue(change.isFinishing());
        assertEquals("0000", loginReply("13800000031", "new789"));
    }

    @Test
    public void changePasswordRefusals() {
        register("13800000032", "");
        login("13800000032", "abc123");
        MimaChongzhi change = Robolectric.buildActivity(MimaChongzhi.class).setup().get();
        // Each case is current, new, repeat and expected toast. Empty fields are checked in field
        // order, then the repeat must match, then the mix and length rules.
        String[][] cases = {{"", "abc456", "abc456", "请输入当前密码"}, {"abc123", "", "abc456", "请输入新密码"},
                {"abc123", "abc456", "", "请再次输入新密码"}, {"abc123", "abc456", "abc457", "两次输入的密码不一致"},
                {"abc123", "abcdef", "abcdef", "请输入字母数字混合密码"}, {"abc123", "ab12", "ab12", "密码长度不能小于6位"}};
        for (String[] c : cases) {
            fillChange(change, c[0], c[1], c[2]);
            change.findViewById(R.id.chongzhi_queren).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Passes every local rule but has the wrong current password, so the server refuses and
        // the old password stays valid.
        fillChange(change, "abc999", "abc456", "abc456");
        assertEquals("原密码错误", reply(change, R.id.chongzhi_queren));
        assertFalse(change.isFinishing());
        assertEquals("0000", loginReply("13800000032", "abc123"));
    }

    @Test
    public void safeShowsAndClearsImageCacheAndLogsOut() throws Exception {
        String uid = register("13800000041", "");
        // …42 registers with …41 as referrer and is made a member. A signature is posted for …41,
        // and the test expects the Mine tab to show 500.00 and that signature.
        register("13800000042", "13800000041");
        server.setMember("13800000042", true);
        post("User_edit", "uid", uid, "signature", "按时还款");
        login("13800000041", "abc123");
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = running.get();
        main.findViewById(R.id.main_wode).performClick();
        waitFor(() -> text(main, R.id.mine_edu).equals("500.00") && text(main, R.id.mine_gexing).equals("按时还款"));
        File dir = new File(MyApp.getInstance().getCacheDirs(), "sub");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "img"))) {
            // 3 << 20 is 3145728 bytes, which getFormatSize labels as 3.00MB.
            out.write(new byte[3 << 20]);
        }
        main.findViewById(R.id.go_safe).performClick();
        Safe safe = next(main, Safe.class);
        waitFor(() -> text(safe, R.id.huancunSize).equals("清除图片缓存(3.00MB)"));
        safe.findViewById(R.id.qinglihuancun).performClick();
        waitFor(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
        // The subdirectory must be gone after clearing, and the label must no longer be in MB.
        assertFalse(dir.exists());
        waitFor(() -> !text(safe, R.id.huancunSize).contains("MB"));

        safe.findViewById(R.id.tuichudenglu).performClick();
        assertFalse(SPUtils.getLogin(safe));
        assertTrue(safe.isFinishing());
        // Logout starts MainActivity. Delivering that intent to the still-running controller must
        // switch it to the home tab.
        running.pause().newIntent(nextIntent(safe, MainActivity.class)).resume();
        assertTrue(((RadioButton) main.findViewById(R.id.main_shouye)).isChecked());
        main.findViewById(R.id.main_wode).performClick();
        // Signed out, the Mine tab must show an empty signature, a 0.00 quota, and the launcher
        // icon as avatar.
        assertEquals(" 0.00 " + R.mipmap.ic_launcher, text(main, R.id.mine_gexing) + " " + text(main, R.id.mine_edu) + " "
                + shadowOf(((ImageView) main.findViewById(R.id.headicon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inviteCodeSharedAndInviteeListedInQuotaSource() {
        register("13800000071", "");
        MainActivity main = loggedInMine("13800000071");
        main.findViewById(R.id.go_fenxiang).performClick();
        Tuijian tuijian = next(main, Tuijian.class);
        tuijian.findViewById(R.id.tuijian_share).performClick();
        // The share click starts a chooser wrapping the real share intent, whose text must contain
        // the inviter's phone.
        Intent share = shadowOf(tuijian).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("13800000071"));

        Zhuce zhuce = Robolectric.buildActivity(Zhuce.class).setup().get();
        // The inviter's phone is entered as the referrer.
        fillRegister(zhuce, "13800000072", "13800000071");
        assertEquals("注册成功", reply(zhuce, R.id.zhuce_ok));
        main.findViewById(R.id.go_laiyuan).performClick();
        DaikuanLaiyuan laiyuan = next(main, DaikuanLaiyuan.class);
        // The quota source page must total 500.00 and list the invitee with today's date as
        // yyyy-MM-dd.
        waitFor(() -> text(laiyuan, R.id.laiyuan_total).equals("500.00"));
        View row = row(laiyuan.findViewById(R.id.laiyuanList), 0);
        assertEquals("13800000072", text(row, R.id.zhuceren_phone));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.zhucetimes));
    }

    /**
     * Logs in with the standard password, then opens the Mine tab on a fresh MainActivity.
     */
    static MainActivity loggedInMine(String phone) {
        login(phone, "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        return main;
    }

    private void fillRegister(Zhuce zhuce, String phone, String tjr) {
        // The phone is typed first because the code request reads it from the field.
        type(zhuce, R.id.zhuce_phone, phone);
        type(zhuce, R.id.zhuce_yanzheng, requestCode(zhuce, R.id.zhuce_code, phone));
        type(zhuce, R.id.zhuce_password, "abc123");
        type(zhuce, R.id.zhuce_tuijianren, tjr);
    }

    private void fillChange(MimaChongzhi change, String now, String one, String two) {
        type(change, R.id.dangqianmima, now);
        type(change, R.id.xinmimaone, one);
        type(change, R.id.xinmimatwo, two);
    }

    /** Asks for a code as the user does and reads it from the "SMS" the phone gets. */
    private String requestCode(Activity a, int button, String phone) {
        // The code is read only after the sent toast appears. If the request is refused, the
        // assertion fails here.
        assertEquals("验证码已发送", reply(a, button));
        return server.sentCode(phone);
    }

    /** Clicks and returns the next toast (a server reply's reason). */
    static String reply(Activity a, int button) {
        // The count is taken before the click, so waitFor notices a new toast even when its text
        // repeats an earlier one.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the login screen whether or not login succeeded; callers check isFinishing or the
     * toast.
     */
    static Login login(String phone, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        reply(login, R.id.Login);
        return login;
    }

    private String loginReply(String phone, String password) {
        // Skips the UI. It returns "0000" on success and otherwise the server's stated reason,
        // such as the wrong-password text.
        JSONObject head = post("User_login", "account", phone, "password", password).getJSONObject("head");
        return "0000".equals(head.getString("res_code")) ? "0000" : head.getString("res_arg");
    }

    static View row(AdapterView<?> list, int i) {
        // Builds a fresh view for position i straight from the adapter, so the row does not depend
        // on layout or scrolling.
        return list.getAdapter().getView(i, null, list);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
