/*
 * Checks the Mine tab of MainActivity: what a logged-in user sees, and where each entry leads when
 * logged out. It also checks how the member page and the article list react before and after the
 * server marks the account a member. Accounts are created with register, whose second argument
 * names the inviting phone. Screens are opened through helpers imported from AccountTest.
 */
package com.renlelia.daikuanapp;

import android.view.View;
import android.widget.AdapterView;

import com.renlelia.daikuanapp.activity.AlreadyHuiyuan;
import com.renlelia.daikuanapp.activity.HuiyuanTishi;
import com.renlelia.daikuanapp.activity.JishuXiangqing;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.VipHaochu;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.renlelia.daikuanapp.AccountTest.loggedInMine;
import static com.renlelia.daikuanapp.AccountTest.login;
import static com.renlelia.daikuanapp.AccountTest.row;
import static org.junit.Assert.assertEquals;

/** The Mine page, logged out and in, and the membership gates. */
public class MineTest extends AppTestBase {

    @Test
    public void mineShowsProfileAndQuotaFromMemberInvitees() {
        // Two invitees are registered under 13900000001 and one of them is made a member. The
        // expected quota 500.00 is what the Mine page must show for that set.
        String uid = register("13900000001", "");
        register("13900000002", "13900000001");
        register("13900000003", "13900000001");
        server.setMember("13900000002", true);
        post("User_edit", "uid", uid, "nickname", "小王", "signature", "按时还款");
        MainActivity main = loggedInMine("13900000001");
        // Waiting on the nickname ensures the profile request answered before the other fields are
        // checked.
        waitFor(() -> text(main, R.id.realname).equals("小王"));
        assertEquals("按时还款", text(main, R.id.mine_gexing));
        assertEquals("500.00", text(main, R.id.mine_edu));
        assertEquals(View.GONE, main.findViewById(R.id.dengluzhuce_layout).getVisibility());
    }

    @Test
    public void loggedOutMineEntriesAskForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dengluzhuce_layout).getVisibility());
        // Every entry, including the edit icon and the share row, sends a logged-out user to
        // Login.
        for (int id : new int[]{R.id.go_denglu, R.id.bianji_img, R.id.go_ziliao, R.id.go_myorder, R.id.go_address,
                R.id.go_laiyuan, R.id.go_huiyuan, R.id.go_fenxiang, R.id.go_safe}) {
            main.findViewById(id).performClick();
            nextIntent(main, Login.class);
        }
    }

    @Test
    public void membershipGatesOpenOnlyAfterServerMakesMember() {
        register("13900000011", "");
        MainActivity main = loggedInMine("13900000011");
        main.findViewById(R.id.go_huiyuan).performClick();
        HuiyuanTishi tishi = next(main, HuiyuanTishi.class);
        tishi.findViewById(R.id.goto_buyVip).performClick();
        next(tishi, VipHaochu.class);
        // The article list is on the home page of the same MainActivity. A non-member tapping its
        // first row is sent to the membership prompt.
        AdapterView<?> articles = main.findViewById(R.id.shouye_listview);
        waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 0);
        row(articles, 0).performClick();
        nextIntent(main, HuiyuanTishi.class);

        // Membership is set on the server and the account logs in again. After that second login,
        // the member entry opens AlreadyHuiyuan and the same article opens its detail.
        server.setMember("13900000011", true);
        login("13900000011", "abc123");
        main.findViewById(R.id.go_huiyuan).performClick();
        next(main, AlreadyHuiyuan.class);
        row(articles, 0).performClick();
        nextIntent(main, JishuXiangqing.class);
    }
}
