/*
 * Drives the loan application screens against the test server: the amount picker on Daikuan, the
 * multi-step DaikuanNext form and its ID photo pickers. Each test logs in or opens an activity
 * directly, using helpers imported from ProfileTest. It taps through the real activities and hands
 * picker results back by hand. It then reads the newest loan stored on the server through loan()
 * to check which values were submitted. The Media provider is registered under the MediaStore
 * authority just before a camera path is exercised.
 */
package com.renlelia.daikuanapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.renlelia.daikuanapp.activity.Daikuan;
import com.renlelia.daikuanapp.activity.DaikuanNext;
import com.renlelia.daikuanapp.activity.PublishSuccess;
import com.renlelia.daikuanapp.activity.Shouru;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import static com.renlelia.daikuanapp.ProfileTest.chooseCity;
import static com.renlelia.daikuanapp.ProfileTest.giveUp;
import static com.renlelia.daikuanapp.ProfileTest.jpeg;
import static com.renlelia.daikuanapp.ProfileTest.login;
import static com.renlelia.daikuanapp.ProfileTest.set;
import static com.renlelia.daikuanapp.ProfileTest.sheet;
import static com.renlelia.daikuanapp.ProfileTest.shown;
import static com.renlelia.daikuanapp.ProfileTest.tap;
import static com.renlelia.daikuanapp.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoanTest extends AppTestBase {

    /**
     * Limits, profile and income details are posted before the UI opens. DaikuanNext therefore
     * starts with every step prefilled, and only the name has to be typed.
     */
    @Test
    public void memberWithEstimateAppliesForTypedAmountAndTerm() throws Exception {
        String uid = login("13900000301", true);
        post("Publics_limits", "uid", uid, "zysf", "上班族", "ysr", "8000", "xinyk", "是", "mxfc", "商铺", "mxchec", "无车产",
                "dksuccess", "否", "xinyong", "信用记录良好");
        post("User_edit", "uid", uid, "idno", "110101199001011234", "province", "2", "city", "202");
        post("User_sfxx", "uid", uid, "incomeform", "银行代发", "company", "其他", "worktime", "1-3年", "gjijin", "是", "shebao", "是");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.woyaojiekuan);
        // The started activity is polled for rather than read at once, because the start is
        // expected to arrive after the tap returns.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Daikuan d = next(main, Daikuan.class);
        tap(d, R.id.change_gold);
        // The amount 25000 is typed into PublishSuccess, saved, and returned to Daikuan through
        // type()'s manual result delivery.
        type(next(d, PublishSuccess.class), R.id.input_jine, "25000", R.id.publish_success_ok, d);
        sheet(d, R.id.dk_backtimelayout, "12期");
        tap(d, R.id.daikuan_next);
        DaikuanNext n = next(d, DaikuanNext.class);
        // The city row is filled from the saved province 2 and city 202, shown as 广东深圳. Waiting on
        // it also means the initial load has answered.
        waitFor(() -> "广东深圳".equals(text(n, R.id.dk_city)));
        assertEquals("13900000301", text(n, R.id.dk_phone));
        set(n, R.id.dk_name, "钱七");
        // Three presses pass the first, second and last step and then submit. Each press passes
        // only because the posted data already answered that step's questions.
        for (int i = 0; i < 3; i++) tap(n, R.id.nextbutton);
        waitFor(n::isFinishing);
        // The stored loan keeps the city name 深圳 without the province, and the house value comes
        // from Publics_limits.
        assertEquals(uid + " 25000 12期 钱七 110101199001011234 深圳 商铺",
                loan("uid", "money", "huankuanqx", "truename", "cardid", "city", "mxfc"));
    }

    @Test
    public void amountStaysWithin1000To30000() {
        Daikuan d = Robolectric.buildActivity(Daikuan.class).setup().get();
        SeekBar bar = (SeekBar) d.findViewById(R.id.daikuan_seekbar);
        // The bar floors the amount: a progress of 500 is raised to 1000, and the amount label
        // follows it.
        bar.setProgress(500);
        assertEquals("1000 1000", bar.getProgress() + " " + text(d, R.id.daikuanjin_e));
        tap(d, R.id.change_gold);
        PublishSuccess p = next(d, PublishSuccess.class);
        // Saving an empty amount is refused with its own toast, before any range check.
        tap(p, R.id.publish_success_ok);
        assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
        // Too small, one over the top, and a value beyond int range all get the same range toast.
        // So 99999999999 is reported, not turned into an error.
        for (String bad : new String[]{"999", "30001", "99999999999"}) {
            // The toast is reset so each round's assertion sees its own toast, not the identical
            // one from the previous round.
            ShadowToast.reset();
            set(p, R.id.input_jine, bad);
            tap(p, R.id.publish_success_ok);
            assertEquals("贷款金额为1000——30000", ShadowToast.getTextOfLatestToast());
        }
        // None of the refused values closes the amount screen.
        assertFalse(p.isFinishing());
    }

    /**
     * A non-member with no saved profile opens DaikuanNext with amount 1000 and term 48期 in the
     * extras. Every field starts empty, so each step's checks fire in field order.
     */
    @Test
    public void eachStepRefusesItsEmptyFieldsInOrderAndBackGoesOneStep() throws Exception {
        String uid = login("13900000303", false);
        DaikuanNext n = Robolectric.buildActivity(DaikuanNext.class, new Intent(RuntimeEnvironment.getApplication(),
                DaikuanNext.class).putExtra("jn", "1000").putExtra("time", "48期")).setup().get();
        // Waiting for the phone shows the stored login was read and the initial load finished.
        waitFor(() -> "13900000303".equals(text(n, R.id.dk_phone)));
        tap(n, R.id.woyaodaikuan_back);
        // Back on the first step asks whether to give up. Answering with the negative button must
        // close the dialog and leave the form open.
        assertFalse(giveUp(AlertDialog.BUTTON_NEGATIVE).isShowing() || n.isFinishing());

        refuse(n, "请输入姓名");
        set(n, R.id.dk_name, "孙八");
        refuse(n, "请输入借贷宝号");
        set(n, R.id.dk_idnumber, "110101199001011234");
        refuse(n, "请选择城市");
        tap(n, R.id.dk_citylayout);
        // Province row 2 and city row 0 resolve to 浙江杭州.
        chooseCity(n, 2, 0);
        assertEquals("浙江杭州", text(n, R.id.dk_city));
        tap(n, R.id.nextbutton);
        // Back from the second step returns to the first step instead of asking to give up.
        tap(n, R.id.woyaodaikuan_back);
        assertEquals(View.VISIBLE, n.findViewById(R.id.first).getVisibility());
        tap(n, R.id.nextbutton);
        // Each second-step row is refused in order until answered. The monthly income row goes
        // through the Shouru screen and the rest through sheets.
        fill(n, R.id.dk_shenfenlayout, "请选择身份", "上班族", R.id.dk_shourutypelayout, "请选择收入形式", "现金发放",
                R.id.dk_ysrlayout, "请填写月收入", "6000", R.id.dk_gstypelayout, "请选择公司类型", "事业单位",
                R.id.dk_worktimelayout, "请选择当前公司工作时间", "4-7年", R.id.dk_gjjlayout, "请选择是否连续缴纳公积金", "否",
                R.id.dk_shebaolayout, "请选择是否连续缴纳社保", "是");
        tap(n, R.id.nextbutton);
        // The last step relabels the button 立即借款, and going back restores 下一步.
        assertEquals("立即借款", text(n, R.id.nextbutton));
        tap(n, R.id.woyaodaikuan_back);
        assertEquals(View.VISIBLE, n.findViewById(R.id.second).getVisibility());
        assertEquals("下一步", text(n, R.id.nextbutton));
        tap(n, R.id.nextbutton);
        fill(n, R.id.dk_xyklayout, "请选择是否有信用卡", "否", R.id.dk_fclayout, "请选择名下房产", "厂房",
                R.id.dk_cclayout, "请选择名下车产", "有车但车已被抵押", R.id.dk_successlayout, "请选择是否有成功贷款记录", "是",
                R.id.dk_xinyonglayout, "请选择信用情况", "少量逾期");
        tap(n, R.id.nextbutton);
        waitFor(n::isFinishing);
        // Fields from all three steps reach the stored loan, together with the amount and term
        // from the launch intent.
        assertEquals(uid + " 杭州 6000 现金发放 少量逾期 1000 48期", loan("uid", "city", "ysr", "srxs", "xinyong", "money", "huankuanqx"));
    }

    /**
     * In the chooser dialog, the album is item 0 and the camera is item 1. The height of the shown
     * bitmap tells which picture was used.
     */
    @Test
    public void idPhotosComeFromAlbumOrCamera() throws Exception {
        DaikuanNext n = Robolectric.buildActivity(DaikuanNext.class).setup().get();
        tap(n, R.id.shenfenzheng_z);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = shadowOf(n).getNextStartedActivity();
        // The album result carries a file Uri to a 40 by 30 JPEG, so a displayed height of 30
        // means that image was decoded.
        shadowOf(n).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(40, 30))));
        assertEquals(30, shown(n, R.id.shenfenzheng_z).getHeight());

        // The provider is registered before the first camera tap so the capture file can be
        // resolved to a Uri.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        tap(n, R.id.shenfenzheng_f);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Without the CAMERA permission, the camera item starts something other than an image
        // capture.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(n).getNextStartedActivity().getAction());
        shadowOf(n.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(n, R.id.shenfenzheng_f);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(n).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 20 by 50 JPEG is copied to the path named by EXTRA_OUTPUT, and the result is returned
        // OK with no data. The app must read the file it chose, which the height of 50 confirms.
        Files.copy(jpeg(20, 50).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(n).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(50, shown(n, R.id.shenfenzheng_f).getHeight());
    }

    /** Android 11+ hands a camera's file Uri to the media provider (MediaStore.scanFile), which Robolectric lacks. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the method name and returns the given path as a file Uri under EXTRA_STREAM, in
         * a fresh Bundle.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return b;
        }
        /**
         * The remaining operations do nothing and report no rows, type or changes.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Takes the newest loan on the server and joins the values of the given keys with single
     * spaces. An absent key appears as the word null, and an empty loan list throws.
     */
    private static String loan(String... keys) {
        Map<String, String> l = server.loans().get(server.loans().size() - 1);
        String[] v = new String[keys.length];
        for (int i = 0; i < keys.length; i++) v[i] = l.get(keys[i]);
        return String.join(" ", v);
    }

    private static void refuse(DaikuanNext n, String toast) {
        // The toast is cleared first so one left from an earlier step cannot satisfy the
        // assertion.
        ShadowToast.reset();
        tap(n, R.id.nextbutton);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** For each (row, toast, answer): next is refused with the toast, then the row is answered. */
    private static void fill(DaikuanNext n, Object... rows) {
        // rows is read in triples of Integer row id, String toast and String answer; for example,
        // 21 entries make seven rows. Each row is answered only after its empty refusal was seen.
        for (int i = 0; i < rows.length; i += 3) {
            refuse(n, (String) rows[i + 1]);
            // The monthly income row opens the Shouru typing screen instead of a sheet, so its
            // answer is typed and handed back.
            if ((Integer) rows[i] != R.id.dk_ysrlayout) sheet(n, (Integer) rows[i], (String) rows[i + 2]);
            else {
                tap(n, R.id.dk_ysrlayout);
                type(next(n, Shouru.class), R.id.shouru, (String) rows[i + 2], R.id.shouru_save, n);
            }
        }
    }
}
