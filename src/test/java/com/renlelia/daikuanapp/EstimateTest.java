/*
 * Walks the two-step EDuCeping estimate form. answer fills the first-step rows in ROWS order, with
 * the ysr row typed on the YueShouru screen, and submit fills name and phone on step two and
 * returns the intent started for CepingJieguo. shows reads that intent's ed and progress extras
 * together, and the tests also check the result screen, the form's refusal toasts and the server's
 * Publics_edtest reply. The form helpers are static methods shared from ProfileTest.
 */
package com.renlelia.daikuanapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.renlelia.daikuanapp.activity.CepingJieguo;
import com.renlelia.daikuanapp.activity.EDuCeping;
import com.renlelia.daikuanapp.activity.YueShouru;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.renlelia.daikuanapp.ProfileTest.giveUp;
import static com.renlelia.daikuanapp.ProfileTest.login;
import static com.renlelia.daikuanapp.ProfileTest.set;
import static com.renlelia.daikuanapp.ProfileTest.sheet;
import static com.renlelia.daikuanapp.ProfileTest.tap;
import static com.renlelia.daikuanapp.ProfileTest.texts;
import static com.renlelia.daikuanapp.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EstimateTest extends AppTestBase {

    /**
     * answer puts answer i into ROWS[i], so answers must follow this order and number at most
     * seven.
     */
    private static final int[] ROWS = {R.id.zysf, R.id.ysr, R.id.xyk, R.id.fc, R.id.cc, R.id.dkjl, R.id.xyqk};

    @Test
    public void cardHouseGoodCreditAndOwnCarEstimate79000() throws Exception {
        String uid = login("13900000201", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.pingceedu);
        EDuCeping e = next(main, EDuCeping.class);
        answer(e, "上班族", "8000", "是", "商品住宅", "名下有车", "是", "信用记录良好");
        tap(e, R.id.cepingnext);
        Intent result = submit(e, "13900000201");
        assertEquals("79000 100", shows(result));
        CepingJieguo j = Robolectric.buildActivity(CepingJieguo.class, result).setup().get();
        assertEquals("79000元", text(j, R.id.lastedu));
        // post sends the request directly, as the app would, so the expected res_arg reflects what
        // the submit just left on the server for this uid.
        assertEquals("可以提交", post("Publics_edtest", "uid", uid).getJSONObject("head").getString("res_arg"));
    }

    @Test
    public void incompleteAnswersAndBadContactAreRefused() throws Exception {
        login("13900000202", false);
        EDuCeping e = Robolectric.buildActivity(EDuCeping.class).setup().get();
        // Only six answers are given, so the xyqk row stays empty. Next is refused with a toast
        // and the button keeps its first-step label.
        answer(e, "学生", "3000", "否", "无房产", "有车但车已被抵押", "否");
        refuse(e, "请填写完整信息");
        assertEquals("下一步", text(e, R.id.cepingnext));
        sheet(e, R.id.xyqk, "无信用记录");
        // With every row answered, next opens step two; the back control returns to step one and
        // restores the first-step label.
        tap(e, R.id.cepingnext);
        assertEquals(View.VISIBLE, e.findViewById(R.id.cepingsecond).getVisibility());
        tap(e, R.id.ceping_back);
        assertEquals(View.VISIBLE, e.findViewById(R.id.cepingfirst).getVisibility());
        assertEquals("下一步", text(e, R.id.cepingnext));
        tap(e, R.id.cepingnext);

        // Step two checks the name first, then whether a phone is present, then its length: a
        // ten-digit number gets the length toast before a valid number is submitted.
        refuse(e, "请输入姓名");
        set(e, R.id.edu_name, "李四");
        refuse(e, "请输入手机号");
        set(e, R.id.edu_phone, "1380000000");
        refuse(e, "请输入11位手机号");
        Intent result = submit(e, "13800000000");
        assertEquals("4000 5", shows(result));
    }

    @Test
    public void resultButtonsAndTestAgainResetTheForm() throws Exception {
        login("13900000203", false);
        // The controller is kept so that newIntent can later deliver the result screen's intent to
        // this same form.
        ActivityController<EDuCeping> c = Robolectric.buildActivity(EDuCeping.class).setup();
        EDuCeping e = c.get();
        answer(e, "学生", "3000", "否", "无房产", "无车产", "否", "无信用记录");
        tap(e, R.id.cepingnext);
        Intent result = submit(e, "13900000203");
        assertEquals("2000 2", shows(result));

        CepingJieguo j = Robolectric.buildActivity(CepingJieguo.class, result).setup().get();
        tap(j, R.id.back_toHome);
        Intent home = shadowOf(j).getNextStartedActivity();
        // back_toHome must start MainActivity with TAG "0"; joining class and extra into one
        // string shows both when the check fails.
        assertEquals(MainActivity.class.getName() + " 0", home.getComponent().getClassName() + " " + home.getStringExtra("TAG"));
        // A fresh result screen is built for the second button.
        j = Robolectric.buildActivity(CepingJieguo.class, result).setup().get();
        tap(j, R.id.reCeping);
        Intent again = shadowOf(j).getNextStartedActivity();
        assertEquals("66", again.getStringExtra("TAG"));
        // Delivering the TAG "66" intent to the running form must reset it: step one visible, the
        // choice texts and name empty, and next refused again.
        c.newIntent(again);
        assertEquals(View.VISIBLE, e.findViewById(R.id.cepingfirst).getVisibility());
        assertEquals("  ", texts(e, R.id.zysf_text, R.id.xyqktext, R.id.edu_name));
        refuse(e, "请填写完整信息");
        tap(j, R.id.jieguo_back);
        assertTrue(j.isFinishing());

        // A back key press, down then up, is expected to raise a dialog; after its negative button
        // the dialog must be gone and the form still open.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(giveUp(AlertDialog.BUTTON_NEGATIVE).isShowing() || e.isFinishing());
        // Keys other than back are not consumed: dispatchKeyEvent returns false for volume up.
        assertFalse(e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The on-screen back control leads to the same dialog, and its positive button finishes
        // the form.
        tap(e, R.id.ceping_back);
        giveUp(AlertDialog.BUTTON_POSITIVE);
        assertTrue(e.isFinishing());
    }

    private static void answer(EDuCeping e, String... answers) {
        for (int i = 0; i < answers.length; i++) {
            // Every row except ysr is picked from a sheet; ysr opens YueShouru, where the value is
            // typed and saved before returning to the form.
            if (ROWS[i] != R.id.ysr) sheet(e, ROWS[i], answers[i]);
            else {
                tap(e, R.id.ysr);
                type(next(e, YueShouru.class), R.id.shouru, answers[i], R.id.shouru_save, e);
            }
        }
    }

    private static String shows(Intent result) {
        // An extra that is missing reads as 0, so a result without ed or progress shows up as "0"
        // in the compared string.
        return result.getIntExtra("ed", 0) + " " + result.getIntExtra("progress", 0);
    }

    private static void refuse(EDuCeping e, String toast) {
        tap(e, R.id.cepingnext);
        // Refusals are detected only by the latest toast text, so each call must follow a tap that
        // produced that toast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Fills step two, sends the estimate and returns the result screen's intent. */
    private static Intent submit(EDuCeping e, String phone) {
        // Checking for the submit label guarantees the form is on step two before its fields are
        // filled.
        assertEquals("立即测评", text(e, R.id.cepingnext));
        set(e, R.id.edu_name, "王五");
        set(e, R.id.edu_phone, phone);
        tap(e, R.id.cepingnext);
        // The result screen only starts after the estimate reply lands, so the main looper is run
        // until an activity start is queued. peek leaves the intent for nextIntent to take.
        waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
        return nextIntent(e, CepingJieguo.class);
    }
}
