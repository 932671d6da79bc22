/*
 * Exercises the personal information screens, and hosts static helpers that LoanTest imports:
 * login, picker typing, city choice, sheets, dialog answering and view reading. Pickers such as
 * XiugaiName or ChooseCity are taken with next() from the activity that started them, then driven.
 * Their result is delivered back by hand through back(), because separately built activities do
 * not pass results to one another. Server-side checks post straight to endpoints and read the body
 * of the JSON reply.
 */
package com.renlelia.daikuanapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlelia.daikuanapp.activity.ChooseCity;
import com.renlelia.daikuanapp.activity.GexingQianming;
import com.renlelia.daikuanapp.activity.MyInformation;
import com.renlelia.daikuanapp.activity.Shenfenzheng;
import com.renlelia.daikuanapp.activity.Shouru;
import com.renlelia.daikuanapp.activity.XiugaiName;
import com.renlelia.daikuanapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Every edit on MyInformation stays on screen until one save. Reopening the page must then
     * show the saved values loaded back from the server.
     */
    @Test
    public void editsSavesAndReloadsPersonalInfo() throws Exception {
        String uid = login("13900000101", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.main_wode);
        tap(main, R.id.go_ziliao);
        MyInformation info = next(main, MyInformation.class);
        waitFor(() -> "13900000101".equals(text(info, R.id.moble)));
        tap(info, R.id.change_name);
        type(next(info, XiugaiName.class), R.id.xiugai_name, "张三", R.id.xiugainame_save, info);
        tap(info, R.id.change_gexing);
        type(next(info, GexingQianming.class), R.id.qianming, "天天向上", R.id.qianming_save, info);
        tap(info, R.id.change_idcard);
        type(next(info, Shenfenzheng.class), R.id.idnumber, "110101199001011234", R.id.idcard_save, info);
        tap(info, R.id.change_city);
        // Province row 1 and city row 1 give 深圳, which is stored as province 2 and city 202, as
        // checked at the end.
        chooseCity(info, 1, 1);
        sheet(info, R.id.change_wife, "已婚");
        sheet(info, R.id.change_wenhua, "本科");
        tap(info, R.id.gerenxinxi_save);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second MyInformation is opened from the same MainActivity, so its values come from a
        // fresh load.
        tap(main, R.id.go_ziliao);
        MyInformation again = next(main, MyInformation.class);
        waitFor(() -> "张三".equals(text(again, R.id.cname)));
        assertEquals("天天向上 110101199001011234 深圳 已婚 本科", texts(again, R.id.gexing_text, R.id.idcard_text,
                R.id.gerencity, R.id.wife_text, R.id.wenhua_text));

        // The earlier 保存成功 toast is still the latest one, so it is cleared before waiting for the
        // next one.
        ShadowToast.reset();
        tap(again, R.id.gerenxinxi_save);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving again without edits must keep the province and city ids and the city name on the
        // server.
        JSONObject p = post("Publics_loaninfo", "uid", uid).getJSONObject("body");
        assertEquals("2 202 深圳", p.getString("province") + " " + p.getString("city") + " " + p.getString("cityname"));
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        String uid = login("13900000102", false);
        MyInformation info = Robolectric.buildActivity(MyInformation.class).setup().get();
        // The avatar chooser is tapped only after the profile load has closed its dialog.
        loaded(info, R.id.moble);
        tap(info, R.id.change_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = shadowOf(info).getNextStartedActivity();
        // The album returns a file Uri of a 40 by 30 JPEG, and an avatar height of 30 confirms it
        // was decoded.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(40, 30))));
        assertEquals(30, shown(info, R.id.headicon).getHeight());
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The avatar URL from the profile is fetched and decoded. Its 40 by 30 size shows the
        // upload kept the picture's dimensions.
        String avatar = post("Publics_loaninfo", "uid", uid).getJSONObject("body").getString("avatar");
        BufferedImage served = ImageIO.read(new URL(avatar));
        assertEquals("40x30", served.getWidth() + "x" + served.getHeight());
    }

    @Test
    public void cameraWaitsForPermissionAndCancelUploadsNothing() {
        login("13900000104", false);
        MyInformation info = Robolectric.buildActivity(MyInformation.class).setup().get();
        loaded(info, R.id.moble);
        // The camera path needs the Media provider registered under the MediaStore authority.
        Robolectric.setupContentProvider(LoanTest.Media.class, MediaStore.AUTHORITY);
        tap(info, R.id.change_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Before the permission is granted, the camera item does not start an image capture.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivity().getAction());
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(info, R.id.change_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The drawable is captured after the capture intent starts and compared by identity after
        // the cancelled result. Any replacement fails, even one with the same picture.
        Drawable before = ((ImageView) info.findViewById(R.id.headicon)).getDrawable();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertSame(before, ((ImageView) info.findViewById(R.id.headicon)).getDrawable());
    }

    /**
     * The asset tab is saved and the identity tab is switched to at once.
     * executePendingTransactions forces the switch through before the save's reply returns, and
     * the test passes as long as nothing crashes.
     */
    @Test
    public void leavingAFormBeforeItsSaveIsAnsweredDoesNotCrash() {
        login("13900000105", false);
        MyInformation info = Robolectric.buildActivity(MyInformation.class).setup().get();
        tap(info, R.id.zichanxinxi);
        loaded(info, R.id.xinyongka);
        tap(info, R.id.zichanxinxi_save);
        tap(info, R.id.shenfenxinxi);
        info.getSupportFragmentManager().executePendingTransactions();
        loaded(info, R.id.shenfenxinxi_text);
    }

    @Test
    public void identityAndAssetTabsChangeSaveAndReload() throws Exception {
        login("13900000103", false);
        MyInformation info = Robolectric.buildActivity(MyInformation.class).setup().get();
        tap(info, R.id.shenfenxinxi);
        loaded(info, R.id.shenfenxinxi_text);
        sheet(info, R.id.change_shenfen, "企业主");
        sheet(info, R.id.change_gongjijin, "是");
        tap(info, R.id.change_shouru);
        // The monthly income is typed in Shouru and handed back before the identity tab is saved.
        type(next(info, Shouru.class), R.id.shouru, "9000", R.id.shouru_save, info);
        tap(info, R.id.shenfen_save);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        tap(info, R.id.zichanxinxi);
        loaded(info, R.id.xinyongka);
        sheet(info, R.id.change_xinyongka, "是");
        sheet(info, R.id.change_chechan, "名下有车");
        // The toast is cleared so the wait below is not satisfied by the identity tab's toast.
        ShadowToast.reset();
        tap(info, R.id.zichanxinxi_save);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // Switching back reloads each tab, and each must show what both saves stored.
        tap(info, R.id.shenfenxinxi);
        waitFor(() -> "企业主".equals(text(info, R.id.shenfenxinxi_text)));
        assertEquals("是 9000", texts(info, R.id.gongjijintext, R.id.yueshouru));
        tap(info, R.id.zichanxinxi);
        waitFor(() -> "是".equals(text(info, R.id.xinyongka)));
        assertEquals("名下有车", text(info, R.id.chechan));
    }

    @Test
    public void signatureOver30AndEmptyIdNumberAreRefused() {
        GexingQianming sign = Robolectric.buildActivity(GexingQianming.class).setup().get();
        set(sign, R.id.qianming, "一二三四五六七八九十".repeat(3) + "一");
        tap(sign, R.id.qianming_save);
        assertFalse(sign.isFinishing());
        set(sign, R.id.qianming, "一二三四五六七八九十".repeat(3));
        tap(sign, R.id.qianming_save);
        assertTrue(sign.isFinishing());

        Shenfenzheng id = Robolectric.buildActivity(Shenfenzheng.class).setup().get();
        // An empty ID number keeps Shenfenzheng open.
        tap(id, R.id.idcard_save);
        assertFalse(id.isFinishing());
    }

    /** Registers and logs in a user on the stand-in, storing the login as the Login screen does. */
    static String login(String phone, boolean member) {
        // Registers with no inviter and optionally marks the account a member. It then logs in
        // with password abc123.
        register(phone, "");
        if (member) server.setMember(phone, true);
        JSONObject body = post("User_login", "account", phone, "password", "abc123").getJSONObject("body");
        // The reply's uid and ismember, plus the phone, are written through SPUtils so activities
        // start as this user without passing through Login.
        Context c = RuntimeEnvironment.getApplication();
        SPUtils.setLogin(c, true);
        SPUtils.setUserId(c, body.getString("uid"));
        SPUtils.setMember(c, body.getString("ismember"));
        SPUtils.setPhone(c, phone);
        return body.getString("uid");
    }

    static File jpeg(int w, int h) throws Exception {
        // Writes a blank JPEG of the given size to a temporary file; callers only compare the
        // decoded width and height.
        File f = File.createTempFile("pic", ".jpg");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Types into a picker screen, saves, and hands its result back to the screen that opened it. */
    static void type(Activity picker, int field, String value, int save, Activity to) {
        set(picker, field, value);
        tap(picker, save);
        // back() fails if the save was refused and the picker is still open.
        back(picker, to);
    }

    static void chooseCity(Activity to, int province, int city) {
        // ChooseCity reuses city_list1: the first click replaces the provinces with that
        // province's cities. The looper is idled so the second click indexes into the new rows.
        ChooseCity choose = next(to, ChooseCity.class);
        ListView list = (ListView) choose.findViewById(R.id.city_list1);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, province, province);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, city, city);
        back(choose, to);
    }

    private static void back(Activity picker, Activity to) {
        // The picker's own intent, result code and data are delivered to the opener. A picker that
        // did not finish fails here first.
        assertTrue(picker.isFinishing());
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for a form's view and for its profile request to answer (the loading dialog closes). */
    static void loaded(Activity a, int id) {
        waitFor(() -> a.findViewById(id) != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Answers the 放弃本次操作 question shown last with the given button. */
    static AlertDialog giveUp(int button) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("放弃本次操作", shadowOf(ask).getTitle());
        // The looper is idled so the dismissal, and any finish it triggers, runs before the caller
        // checks them.
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so callers can check whether it is still showing.
        return ask;
    }

    static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Opens a row's sheet and taps the item reading `label`. */
    static void sheet(Activity a, int row, String label) {
        tap(a, row);
        // Searches the latest dialog's view tree, and the assert fails when no item with exactly
        // that label handled the click.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
    }

    private static boolean find(View v, String label) {
        // A matching TextView counts as found only when performClick reports a click listener ran.
        // Otherwise the depth-first search goes on through the remaining children.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    static Bitmap shown(Activity a, int id) {
        // The casts assume the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Joins the texts of the given views with single spaces; for example, views reading 是 and 9000
     * give 是 9000.
     */
    static String texts(Activity a, int... ids) {
        String[] t = new String[ids.length];
        for (int i = 0; i < ids.length; i++) t[i] = text(a, ids[i]);
        return String.join(" ", t);
    }
}
