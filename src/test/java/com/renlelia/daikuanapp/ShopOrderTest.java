/*
 * Covers shipping addresses, product detail, order confirmation, the order list and detail, and
 * payment. Each test registers its own phone through login() and seeds addresses and orders by
 * posting with address() and order(). Only the screen under test is driven. Activities opened for
 * result are rebuilt from the captured intent, and their result is fed back with receiveResult.
 * Lists are refreshed by pausing and resuming their controller in reload(), and rows are awaited
 * with waitRows() and row().
 */
package com.renlelia.daikuanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.renlelia.daikuanapp.activity.AddAddress;
import com.renlelia.daikuanapp.activity.ChooseCity;
import com.renlelia.daikuanapp.activity.Login;
import com.renlelia.daikuanapp.activity.MyAddress;
import com.renlelia.daikuanapp.activity.MyOrder;
import com.renlelia.daikuanapp.activity.OrderDetail;
import com.renlelia.daikuanapp.activity.Order_queren;
import com.renlelia.daikuanapp.activity.ShopDetail;
import com.renlelia.daikuanapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShopOrderTest extends AppTestBase {

    /**
     * Adds an address through the city picker, then checks both the list row and the server
     * record.
     */
    @Test
    public void addAddressWithChosenCityIsListedAndSaved() throws Exception {
        String uid = login("13800000151");
        Activity mine = mineTab(R.id.go_address);
        // MyAddress is rebuilt from the intent the Mine entry started, keeping its extras. It is
        // held as a controller so reload() can pause and resume it.
        ActivityController<MyAddress> list = Robolectric.buildActivity(MyAddress.class, nextIntent(mine, MyAddress.class)).setup();
        waitRows(list.get(), R.id.address_list, 0);
        list.get().findViewById(R.id.add_address).performClick();
        AddAddress add = next(list.get(), AddAddress.class);
        add.findViewById(R.id.chose_chengshi).performClick();
        // AddAddress starts the city picker for result. ChooseCity is built from that same intent,
        // and its result is delivered back to AddAddress.
        IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        ChooseCity city = Robolectric.buildActivity(ChooseCity.class, req.intent).setup().get();
        ListView cities = (ListView) city.findViewById(R.id.city_list1);
        waitFor(() -> cities.getAdapter() != null);
        // Province row 1 lists three cities. Waiting for that count ensures the second click hits
        // a city, and city row 1 is 深圳.
        cities.performItemClick(null, 1, 1);
        waitFor(() -> cities.getAdapter().getCount() == 3);
        cities.performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(req.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("深圳", text(add, R.id.chengshi));
        type(add, R.id.recevier_name, "李四");
        type(add, R.id.recevier_phone, "13900000001");
        // Appends to whatever the field already holds; the expected row shows it already begins
        // with the chosen 广东深圳.
        type(add, R.id.recevier_address, text(add, R.id.recevier_address) + "科技园1号");
        add.findViewById(R.id.address_addok).performClick();
        waitFor(add::isFinishing);
        reload(list, R.id.address_list);
        View row = waitRows(list.get(), R.id.address_list, 1);
        assertEquals("李四 13900000001 广东深圳科技园1号",
                text(row, R.id.shouhuo_name) + " " + text(row, R.id.shouhuo_phone) + " " + text(row, R.id.shouhuo_address));
        // The server record carries the city name, not only its id.
        assertEquals("深圳", post("User_address", "uid", uid).getJSONArray("body").getJSONObject(0).getString("cityname"));
    }

    /**
     * Each empty field is reported in order, and no address reaches the server.
     */
    @Test
    public void addressRefusesEmptyFields() throws Exception {
        String uid = login("13800000152");
        AddAddress add = Robolectric.buildActivity(AddAddress.class, new Intent().putExtra("type", "1")).setup().get();
        add.findViewById(R.id.address_addok).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.recevier_name, "王五");
        add.findViewById(R.id.address_addok).performClick();
        assertEquals("请输入收货人电话", ShadowToast.getTextOfLatestToast());
        type(add, R.id.recevier_phone, "13900000002");
        add.findViewById(R.id.address_addok).performClick();
        assertEquals("请输入详细收货地址", ShadowToast.getTextOfLatestToast());
        // Gives any request sent despite the refusals time to arrive before the server list is
        // checked for zero addresses.
        Thread.sleep(300);
        assertEquals(0, post("User_address", "uid", uid).getJSONArray("body").size());
    }

    /**
     * Editing starts from the seeded values, shown by 广东 for province 2. Deleting through a long
     * press empties both the list and the server.
     */
    @Test
    public void addressEditAndDelete() throws Exception {
        String uid = login("13800000153");
        address(uid, "赵六");
        ActivityController<MyAddress> list = Robolectric.buildActivity(MyAddress.class).setup();
        waitRows(list.get(), R.id.address_list, 1).findViewById(R.id.change_address).performClick();
        AddAddress edit = next(list.get(), AddAddress.class);
        assertEquals("赵六", text(edit, R.id.recevier_name));
        assertEquals("广东", text(edit, R.id.shengfen));
        type(edit, R.id.recevier_name, "赵七");
        edit.findViewById(R.id.address_addok).performClick();
        waitFor(edit::isFinishing);
        reload(list, R.id.address_list);
        assertEquals("赵七", text(waitRows(list.get(), R.id.address_list, 1), R.id.shouhuo_name));

        waitRows(list.get(), R.id.address_list, 1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRows(list.get(), R.id.address_list, 0);
        assertEquals(0, post("User_address", "uid", uid).getJSONArray("body").size());
    }

    /**
     * A product opened from the home recommendation list goes through confirmation and becomes an
     * unpaid order.
     */
    @Test
    public void recommendedGoodBoughtForAnAddressBecomesUnpaidOrder() throws Exception {
        String uid = login("13800000161");
        address(uid, "张三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, R.id.home_tuijian, 0).performClick();
        ShopDetail shop = next(main, ShopDetail.class);
        waitFor(() -> text(shop, R.id.shopdetail_title).equals("智能手环"));
        assertEquals("颜色：黑色；续航：7天；防水：50米", text(shop, R.id.shopdetail_detail));
        assertEquals("199.00", text(shop, R.id.shopdetail_price));
        // The product's image pager holds two pages.
        assertEquals(2, ((android.support.v4.view.ViewPager) shop.findViewById(R.id.shopdetail_viewPager)).getAdapter().getCount());
        shop.findViewById(R.id.shopdetail_buy).performClick();
        Order_queren queren = next(shop, Order_queren.class);
        assertEquals("智能手环", text(queren, R.id.queren_title));
        chooseAddress(queren, 0);
        // The confirmation screen joins name and phone with two spaces.
        assertEquals("张三  13900000000", text(queren, R.id.text_name));
        queren.findViewById(R.id.tijiao).performClick();
        waitFor(queren::isFinishing);
        // Submitting closes the confirmation and opens the order list.
        MyOrder orders = next(queren, MyOrder.class);
        View row = waitRows(orders, R.id.order_list, 1);
        assertEquals("智能手环 待付款", text(row, R.id.order_name) + " " + text(row, R.id.order_status));
    }

    @Test
    public void shopTabsAndLoginGate() throws Exception {
        // No login is stored in this test, so buying leads to Login.
        ShopDetail shop = Robolectric.buildActivity(ShopDetail.class, new Intent().putExtra("id", "2")).setup().get();
        waitFor(() -> text(shop, R.id.shopdetail_title).equals("蓝牙耳机"));
        WebView web = (WebView) shop.findViewById(R.id.shopdetail_webview);
        shop.findViewById(R.id.shopdetail_web2).performClick();
        // The second tab loads the plain detail string into the WebView, and the first loads the
        // HTML description.
        assertEquals("颜色：白色；续航：5小时；蓝牙5.0", shadowOf(web).getLastLoadDataWithBaseURL().data);
        shop.findViewById(R.id.shopdetail_web1).performClick();
        assertEquals("<p>轻巧入耳，通话清晰，配充电盒。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        shop.findViewById(R.id.shopdetail_buy).performClick();
        nextIntent(shop, Login.class);
    }

    /**
     * Submitting without an address is refused. After the second of two addresses is picked, the
     * reopened picker marks that row selected and the other not.
     */
    @Test
    public void orderNeedsAddressAndMarksChosenOne() throws Exception {
        String uid = login("13800000162");
        address(uid, "甲");
        address(uid, "乙");
        Order_queren queren = Robolectric.buildActivity(Order_queren.class,
                new Intent().putExtra("id", "3").putExtra("title", "移动电源").putExtra("price", "99.00")).setup().get();
        queren.findViewById(R.id.tijiao).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        chooseAddress(queren, 1);
        queren.findViewById(R.id.chose_recevieraddress).performClick();
        // Reopening the picker rebuilds MyAddress from the new for-result intent, which must carry
        // which address is current.
        MyAddress pick = Robolectric.buildActivity(MyAddress.class, shadowOf(queren).getNextStartedActivityForResult().intent).setup().get();
        waitRows(pick, R.id.address_list, 2);
        assertEquals(R.mipmap.noselect, shadowOf(row(pick, R.id.address_list, 0).findViewById(R.id.address_img).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.select, shadowOf(row(pick, R.id.address_list, 1).findViewById(R.id.address_img).getBackground()).getCreatedFromResId());
        queren.findViewById(R.id.tijiao).performClick();
        waitFor(queren::isFinishing);
        // Exactly one order with type 1 exists after the submit.
        assertEquals(1, post("User_allorder", "uid", uid, "type", "1").getJSONArray("body").size());
    }

    @Test
    public void orderListShowsOrderAndOpensItsDetail() throws Exception {
        String uid = login("13800000171");
        // The order from order() uses product 1, 智能手环 at 199.00, and a fresh address for 张三.
        String sn = order(uid);
        MyOrder orders = next(mineTab(R.id.go_myorder), MyOrder.class);
        View row = waitRows(orders, R.id.order_list, 1);
        // The row date is today's date in yyyy-MM-dd, the day the order was created.
        assertEquals("智能手环 ¥199.00 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 待付款", text(row, R.id.order_name)
                + " " + text(row, R.id.order_price) + " " + text(row, R.id.order_time) + " " + text(row, R.id.order_status));
        row.performClick();
        OrderDetail detail = next(orders, OrderDetail.class);
        waitFor(() -> text(detail, R.id.orderdetail_number).equals("订单号：" + sn));
        // The list row reads 待付款 while the detail reads 待支付 for the same order.
        assertEquals("智能手环 ¥199.00 张三 13900000000 天河路1号 待支付", text(detail, R.id.orderdetail_title)
                + " " + text(detail, R.id.orderdetail_total) + " " + text(detail, R.id.orderdetail_name) + " " + text(detail, R.id.orderdetail_phone)
                + " " + text(detail, R.id.orderdetail_address) + " " + text(detail, R.id.orderdetail_status));
    }

    @Test
    public void orderCancelAndDelete() throws Exception {
        String uid = login("13800000172");
        // Two orders are seeded: the first is cancelled from its detail page, and the other is
        // deleted from the list.
        String first = order(uid);
        order(uid);
        ActivityController<MyOrder> list = Robolectric.buildActivity(MyOrder.class).setup();
        waitRows(list.get(), R.id.order_list, 2);
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, new Intent().putExtra("Ordersn", first)).setup().get();
        waitFor(() -> text(detail, R.id.orderdetail_status).equals("待支付"));
        detail.findViewById(R.id.quxiao_order).performClick();
        waitFor(() -> text(detail, R.id.orderdetail_status).equals("已取消"));
        // Cancelling hides the payment area.
        assertEquals(View.GONE, detail.findViewById(R.id.zhifulayout).getVisibility());
        reload(list, R.id.order_list);
        // The cancelled first order is at row 1, so the list puts the newer order first.
        assertEquals(View.VISIBLE, row(list.get(), R.id.order_list, 1).findViewById(R.id.quxiaolayout).getVisibility());
        assertEquals(View.GONE, row(list.get(), R.id.order_list, 0).findViewById(R.id.quxiaolayout).getVisibility());
        assertEquals(View.VISIBLE, row(list.get(), R.id.order_list, 0).findViewById(R.id.weiquxiaolayout).getVisibility());

        // Deleting row 0 removes the uncancelled second order, leaving only the first on the
        // server.
        row(list.get(), R.id.order_list, 0).findViewById(R.id.order_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((AdapterView<?>) list.get().findViewById(R.id.order_list)).getAdapter().getCount() == 1);
        JSONArray left = post("User_allorder", "uid", uid, "type", "0").getJSONArray("body");
        assertEquals(first, left.getJSONObject(0).getString("ordersn"));
    }

    @Test
    public void orderListReloadDropsStaleRows() {
        // After one row has loaded, a reload while the network is down must clear the list rather
        // than keep showing the old order.
        order(login("13800000174"));
        ActivityController<MyOrder> list = Robolectric.buildActivity(MyOrder.class).setup();
        waitRows(list.get(), R.id.order_list, 1);
        networkDown();
        // Pause and resume start the reload, and idling the looper runs its failure handling.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no row left showing a cleared order", 0, ((ListView) list.get().findViewById(R.id.order_list)).getChildCount());
    }

    @Test
    public void orderPayUnpaidUnlessStandInPaid() throws Exception {
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class,
                new Intent().putExtra("Ordersn", order(login("13800000173")))).setup().get();
        // By default the payment reports failure.
        detail.findViewById(R.id.quzhifu_bt).performClick();
        waitFor(() -> ShadowToast.showedToast("支付失败"));
        // setPaid(true) makes the next payment report success. It is reset in finally because the
        // setting is made through a static call that later tests would also see.
        PayTask.setPaid(true);
        try {
            detail.findViewById(R.id.quzhifu_bt).performClick();
            waitFor(() -> ShadowToast.showedToast("支付成功"));
        } finally {
            PayTask.setPaid(false);
        }
    }

    private static void chooseAddress(Order_queren queren, int pos) {
        // Opens the address picker for result, taps row pos and passes the picker's result on. The
        // picker answers with code 1 rather than RESULT_OK, and that same code is delivered.
        queren.findViewById(R.id.chose_recevieraddress).performClick();
        IntentForResult req = shadowOf(queren).getNextStartedActivityForResult();
        MyAddress pick = Robolectric.buildActivity(MyAddress.class, req.intent).setup().get();
        row(pick, R.id.address_list, pos).performClick();
        assertEquals(1, shadowOf(pick).getResultCode());
        shadowOf(queren).receiveResult(req.intent, 1, shadowOf(pick).getResultIntent());
    }

    private static void reload(ActivityController<?> c, int id) {
        // Keeps the current adapter and waits until resume installs a different one. For this to
        // return, the list must set a new adapter on every resume.
        AdapterView<?> list = (AdapterView<?>) c.get().findViewById(id);
        Object old = list.getAdapter();
        c.pause().resume();
        waitFor(() -> list.getAdapter() != old);
    }

    /**
     * Returns MainActivity so the caller can read the activity that the Mine entry started.
     */
    private static Activity mineTab(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        main.findViewById(entry).performClick();
        return main;
    }

    /**
     * Waits until the adapter holds exactly count items, then returns the first row view, or null
     * when count is 0.
     */
    private static View waitRows(Activity a, int id, int count) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return count > 0 ? row(a, id, 0) : null;
    }

    /**
     * Waits until at least pos+1 child views are laid out. Children are the rows on screen, so pos
     * indexes visible rows.
     */
    private static View row(Activity a, int id, int pos) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
        waitFor(() -> list.getChildCount() > pos);
        return list.getChildAt(pos);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String login(String phone) {
        // Unlike ProfileTest.login, this performs no password login and stores no member or phone
        // values, only the login flag and uid.
        String uid = register(phone, "");
        SPUtils.setLogin(RuntimeEnvironment.getApplication(), true);
        SPUtils.setUserId(RuntimeEnvironment.getApplication(), uid);
        return uid;
    }

    private static String address(String uid, String name) {
        // Uses a fixed phone 13900000000, province 2, city 201 and street 天河路1号. The new address
        // is taken to be the last one listed.
        post("User_addressadd", "uid", uid, "name", name, "phone", "13900000000", "provinceid", "2", "cityid", "201", "address", "天河路1号");
        JSONArray a = post("User_address", "uid", uid).getJSONArray("body");
        return a.getJSONObject(a.size() - 1).getString("id");
    }

    private static String order(String uid) {
        // Posts an order for product 1, 智能手环 at 199.00, to a new address named 张三, and returns the
        // order number. Every call adds another address.
        return post("Publics_ordersubmit", "id", "1", "uid", uid, "areaid", address(uid, "张三"), "title", "智能手环", "total", "199.00")
                .getJSONObject("body").getString("ordersn");
    }
}
