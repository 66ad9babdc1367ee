/*
 * Covers the worker's order flow against the server's orders table: new orders with
 * pull-to-refresh, robbing an order through OfferActivity with its per-worker limits, and serving
 * a taken order through statuses 3, 4 and 5 with fee checks. It also covers completed orders and
 * fee changes, the notices list, push handling in MyJPushReceiver and the counts MyService logs.
 * Tests seed extra rows with copy and table("orders").add, open screens, then poll with waitFor
 * until a list position or a row reflects the change. Lists are searched by order id with pos and
 * rendered with item. Screens that normally get an Order from another activity are fed one built
 * by with.
 */
package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.service.MyJPushReceiver;
import com.example.ec_service.service.MyService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrdersTest extends AppTest
{
	static Map<String, Object> copy(String id, String newId)
	{
		// Copying into a new LinkedHashMap means the id change and the removal of offers touch
		// only the copy and leave the source map unchanged. Dropping offers makes the new order
		// start with none of the original's offers.
		Map<String, Object> r = new LinkedHashMap<String, Object>(row("orders", "id", id));
		r.put("id", newId);
		r.remove("offers");
		return r;
	}

	static HomeActivity home(String phone)
	{
		// Every worker used through home shares the password 123456.
		signIn(phone, "123456");
		return open(HomeActivity.class);
	}

	/** Position of the order in the list, -1 if absent. */
	static int pos(ListView lv, int id)
	{
		// Before the first load the adapter is null, and that counts as absent, so
		// waitFor(pos(...) >= 0) can poll from the start.
		if (lv.getAdapter() != null)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (((Order) lv.getAdapter().getItem(i)).getOrderID() == id)
					return i;
		return -1;
	}

	static View item(ListView lv, int id)
	{
		// Builds a fresh row with no recycled view. Callers first wait until pos finds the id,
		// since -1 is not a valid position.
		return lv.getAdapter().getView(pos(lv, id), null, lv);
	}

	/**
	 * Builds an Order holding only id, status, message flag "0" and a fixed date. It is put under
	 * the extra key the target reads ("newOrderInfo" for OfferActivity, "gotOrderInfo" for
	 * StartSerActivity), so a screen opens straight at a chosen status.
	 */
	static Intent with(Class<?> c, String key, String id, String status)
	{
		Order o = new Order();
		o.setOrderID(Integer.valueOf(id));
		o.setOrderStatus(status);
		o.setOrderIsMsged("0");
		o.setOrderDate("2024-04-28 10:00:00");
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, o);
	}

	/** Pulls the refresh layout down past half its drop height and lets go. */
	static void pull(View swipe)
	{
		// Every event uses the same down and event time t and x 10. Only y changes, 5 to 150 to
		// 450, and the release happens at the farthest point.
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 450 }, { MotionEvent.ACTION_UP, 450 } })
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
	}

	@Test
	public void newOrdersTabListsNewOrdersAndReloadsOnPull()
	{
		HomeActivity home = home("13800000001");
		ListView lv = (ListView) home.findViewById(R.id.lv_newOrder);
		waitFor(() -> pos(lv, 2002) >= 0);
		View v = item(lv, 2002);
		assertEquals("洗衣机  海尔", text(v, R.id.tv_newOrder_item_type));
		assertEquals("和平街12号", text(v, R.id.tv_newOrder_item_address));
		assertEquals("洗衣机不脱水", text(v, R.id.tv_newOrder_item_remark));
		// Order 2011 is absent from the new-orders tab. Another test serves a copy of it as a
		// taken order.
		assertEquals(-1, pos(lv, 2011));

		// The added copy of 2002 appears only after the pull, which shows the pull triggers a
		// reload rather than the list being refreshed by itself.
		Map<String, Object> added = copy("2002", "2091");
		table("orders").add(added);
		pull(home.findViewById(R.id.jp_newOrders_swipe));
		waitFor(() -> pos(lv, 2091) >= 0);
	}

	@Test
	public void workerNotJoinedGetsTheToastAndExpiredSessionGoesToLogin()
	{
		// This worker signs in with 654321, and the not-joined toast is shown as soon as the home
		// screen opens, with no wait.
		signIn("13800000002", "654321");
		open(HomeActivity.class);
		assertTrue(ShadowToast.showedToast("暂无数据，您还未加入马里奥！"));

		signIn("13800000001", "123456");
		// After a real sign-in the stored sessionID is overwritten, so the home request is
		// refused. The activity then finishes and starts LoginActivity.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("sessionID", "expired").commit();
		HomeActivity home = open(HomeActivity.class);
		waitFor(() -> home.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void robbingAnOrderShowsItAndSubmitsTheOffer()
	{
		HomeActivity home = home("13800000001");
		ListView lv = (ListView) home.findViewById(R.id.lv_newOrder);
		waitFor(() -> pos(lv, 2003) >= 0);
		item(lv, 2003).findViewById(R.id.bt_newOrder_item_rob).performClick();
		// The rob button's started intent is replayed into a new OfferActivity, so the screen gets
		// exactly what the row sent.
		OfferActivity offer = open(OfferActivity.class, started(home));
		waitFor(() -> "孙女士".equals(text(offer, R.id.tv_offer_cusName)));
		assertEquals("热水器  美的", text(offer, R.id.tv_offer_repairType));
		// For this worker the online pay rate is 50% with no daily limit shown, submit stays
		// clickable and the second info block is hidden.
		assertEquals("您的在线支付率为50%。", text(offer, R.id.tv_offer_priceInfo));
		assertTrue(offer.findViewById(R.id.bt_offer_submit).isClickable());
		assertEquals(View.GONE, offer.findViewById(R.id.rl_offer_info02).getVisibility());

		AdapterView<?> pics = (AdapterView<?>) offer.findViewById(R.id.gv_offer_images);
		assertEquals(1, pics.getAdapter().getCount());
		ImageView pic = (ImageView) pics.getAdapter().getView(0, null, pics);
		// The thumbnail first shows the empty_photo placeholder. The wait ends when a loaded
		// picture replaces it, and the same is then required of the full-size pager.
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);
		pics.performItemClick(null, 0, 0);
		Intent pager = started(offer);
		assertEquals(0, pager.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
		ImageView big = (ImageView) open(ImagePagerActivity.class, pager).findViewById(R.id.image);
		waitFor(() -> big.getDrawable() != null && shadowOf(big.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);

		clickAndWait(offer, R.id.bt_offer_submit, "报价已提交，等待用户确认！");
		assertTrue(offer.isFinishing());
		// After the offer, the new-orders list reloads without 2003 but still holds 2002, so an
		// empty list cannot pass.
		waitFor(() -> pos(lv, 2003) < 0 && pos(lv, 2002) >= 0);
	}

	@Test
	public void workerWhoCannotTakeOrdersSeesTheServerTextAndTheRechargeLink()
	{
		signIn("13800000003", "123456");
		// Worker 13800000003 may not take orders. The submit button shows the server's text and is
		// not clickable, and the recharge link leads to DepositActivity.
		OfferActivity offer = open(OfferActivity.class, with(OfferActivity.class, "newOrderInfo", "2002", "1"));
		waitFor(() -> "质保金不足，请先充值".equals(text(offer, R.id.bt_offer_submit)));
		assertFalse(offer.findViewById(R.id.bt_offer_submit).isClickable());
		assertEquals(View.VISIBLE, offer.findViewById(R.id.rl_offer_info02).getVisibility());
		click(offer, R.id.tv_offer_chongZhi);
		assertEquals(DepositActivity.class.getName(), started(offer).getComponent().getClassName());
	}

	@Test
	public void limitedWorkerSeesTheOffersLeftAndIsRefusedPastThem()
	{
		signIn("13800000004", "123456");
		String[] ids = { "2001", "2002", "2003" };
		for (int i = 0; i < ids.length; i++)
		{
			OfferActivity offer = open(OfferActivity.class, with(OfferActivity.class, "newOrderInfo", ids[i], "1"));
			// The count left drops by one per offer: 2 before 2001, 1 before 2002, 0 before 2003.
			String info = "您的在线支付率为0%，今日可抢单" + (2 - i) + "次。";
			waitFor(() -> info.equals(text(offer, R.id.tv_offer_priceInfo)));
			click(offer, R.id.bt_offer_submit);
			// Only the first two submits succeed and close the screen. The third stays open and
			// gets the limit toast.
			if (i < 2)
				waitFor(offer::isFinishing);
		}
		waitForToast("提交失败，今日抢单次数已用完");
		// The refused offer left 2003's offers list without the worker's id 1004.
		assertFalse(((List<?>) row("orders", "id", "2003").get("offers")).contains("1004"));
	}

	@Test
	public void takenOrderIsServedStepByStep()
	{
		// Copies of 2011 and 2013 under new ids, given to worker 1502, become that worker's taken
		// orders 2092 and 2096.
		for (String[] ids : new String[][] { { "2011", "2092" }, { "2013", "2096" } })
		{
			Map<String, Object> o = copy(ids[0], ids[1]);
			o.put("workerid", "1502");
			table("orders").add(o);
		}
		HomeActivity home = home("13800011502");
		ListView lv = (ListView) home.findViewById(R.id.lv_gotOrder);
		waitFor(() -> pos(lv, 2092) >= 0 && pos(lv, 2096) >= 0);
		View v = item(lv, 2092);
		assertEquals("周先生", text(v, R.id.tv_gotOrder_item_cusName));
		assertEquals("冰箱  西门子", text(v, R.id.tv_gotOrder_item_repairType));
		assertEquals("建国路5号", text(v, R.id.tv_got_order_item_address));
		lv.performItemClick(v, pos(lv, 2092), 0);
		StartSerActivity ser = open(StartSerActivity.class, started(home));
		TextView bt = (TextView) ser.findViewById(R.id.bt_startSer_startService);
		assertEquals("开始服务", bt.getText().toString());
		assertEquals("周先生", text(ser, R.id.tv_startSer_cusName));
		assertEquals("建国花园", text(ser, R.id.tv_startSer_districtName));
		assertEquals(2, ((AdapterView<?>) ser.findViewById(R.id.gv_startSer_images)).getAdapter().getCount());

		// Each click of the same button advances the server status: 3 on starting, 4 on finishing,
		// 5 once fees are sent. The label changes at each step.
		bt.performClick();
		waitFor(() -> "服务完成".equals(bt.getText().toString()));
		assertEquals("3", row("orders", "id", "2092").get("status"));
		assertEquals(View.VISIBLE, ser.findViewById(R.id.ll_startSer_serviceSetp02).getVisibility());
		bt.performClick();
		waitFor(() -> "提交维修金额".equals(bt.getText().toString()));
		assertEquals("4", row("orders", "id", "2092").get("status"));
		assertEquals(View.VISIBLE, ser.findViewById(R.id.ll_orderDetail_writeFixMoney).getVisibility());
		type(ser, R.id.et_startSer_manualMoney, "60");
		type(ser, R.id.et_startSer_materialMoney, "15.5");
		bt.performClick();
		waitForToast("提交完成！");
		assertTrue(ser.isFinishing());
		assertEquals("5", row("orders", "id", "2092").get("status"));
		// The total is the sum of the two fees: 60 + 15.5 = 75.5.
		assertEquals("75.5", row("orders", "id", "2092").get("total"));
		// A fully served order leaves the taken list while 2096 stays.
		waitFor(() -> pos(lv, 2092) < 0 && pos(lv, 2096) >= 0);

		// 2096 copies 2013, which is already at the fee step, so one click with 50 and 10 submits
		// it and empties the list.
		lv.performItemClick(item(lv, 2096), pos(lv, 2096), 0);
		StartSerActivity last = open(StartSerActivity.class, started(home));
		type(last, R.id.et_startSer_manualMoney, "50");
		type(last, R.id.et_startSer_materialMoney, "10");
		click(last, R.id.bt_startSer_startService);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("5", row("orders", "id", "2096").get("status"));
	}

	@Test
	public void chargeNeedsBothFeesAboveZeroAndRefusalsShowTheServerText()
	{
		signIn("13800000001", "123456");
		Intent i = with(StartSerActivity.class, "gotOrderInfo", "2013", "4");
		StartSerActivity ser = open(StartSerActivity.class, i);
		// Opening at status 4 hides the first part and goes straight to fees.
		assertEquals(View.GONE, ser.findViewById(R.id.ll_startSer_part01).getVisibility());
		// Empty and "." both count as a missing labour fee. "0" passes that check but moves on to
		// the missing material fee, and both at "0" are refused. Nothing reaches the server, so
		// 2013 stays at 4.
		clickFor(ser, R.id.bt_startSer_startService, "亲，请输入人工费用吧~");
		type(ser, R.id.et_startSer_manualMoney, ".");
		clickFor(ser, R.id.bt_startSer_startService, "亲，请输入人工费用吧~");
		type(ser, R.id.et_startSer_manualMoney, "0");
		clickFor(ser, R.id.bt_startSer_startService, "亲，请输入材料费用吧~");
		type(ser, R.id.et_startSer_materialMoney, ".");
		clickFor(ser, R.id.bt_startSer_startService, "亲，请输入材料费用吧~");
		type(ser, R.id.et_startSer_materialMoney, "0");
		clickFor(ser, R.id.bt_startSer_startService, "亲，您真不收手工费么？");
		assertEquals("4", row("orders", "id", "2013").get("status"));

		// Orders 2012 and 2014 are sent as status 2, and the server refuses them with its own text
		// for a changed status or a foreign or missing order. 2014's row keeps its status.
		StartSerActivity stale = open(StartSerActivity.class, with(StartSerActivity.class, "gotOrderInfo", "2012", "2"));
		clickAndWait(stale, R.id.bt_startSer_startService, "订单状态已改变，请刷新后再试");
		StartSerActivity other = open(StartSerActivity.class, with(StartSerActivity.class, "gotOrderInfo", "2014", "2"));
		clickAndWait(other, R.id.bt_startSer_startService, "订单不存在或不是您的订单");
		assertEquals("2", row("orders", "id", "2014").get("status"));
	}

	@Test
	public void customerIsNotifiedOnceAndCalledFromTheDialog()
	{
		// A copy is used so that notifying does not set ismsg on 2013 itself, which the other
		// tests read.
		table("orders").add(copy("2013", "2093"));
		signIn("13800000001", "123456");
		Intent i = with(StartSerActivity.class, "gotOrderInfo", "2093", "4");
		((Order) i.getSerializableExtra("gotOrderInfo")).setOrderCusPhoneNum("13900000013");
		StartSerActivity ser = open(StartSerActivity.class, i);
		View notify = ser.findViewById(R.id.iv_startSer_notify);
		// After one successful notice the icon is selected and no longer clickable, so the
		// customer cannot be notified twice, and the row's ismsg becomes "1".
		assertFalse(notify.isSelected());
		notify.performClick();
		waitForToast("已通知客户");
		assertTrue(notify.isSelected());
		assertFalse(notify.isClickable());
		assertEquals("1", row("orders", "id", "2093").get("ismsg"));

		click(ser, R.id.iv_startSer_connect);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog number comes from the Order passed in the intent. Calling dials it and closes
		// the dialog.
		assertEquals("13900000013", text(d.getWindow().getDecorView(), R.id.tv_cs_phoneNum));
		d.findViewById(R.id.bt_pop_cs_dialog_call).performClick();
		Intent call = started(ser);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000013", call.getData().toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void completedOrdersShowMoneyAndPaymentStateAndReloadOnPull()
	{
		signIn("13800000001", "123456");
		CompleteOrdersActivity done = open(CompleteOrdersActivity.class);
		ListView lv = (ListView) done.findViewById(R.id.lv_completeOrders);
		waitFor(() -> pos(lv, 2022) >= 0);
		View cash = item(lv, 2022);
		// Cash-paid 2022 hides the change-charge button, while 2021 shows it. The total is
		// prefixed with ¥.
		assertEquals("已现金支付", text(cash, R.id.tv_finished_order_item_completeMoney));
		assertEquals(View.GONE, cash.findViewById(R.id.bt_finished_order_item_changeCharge).getVisibility());
		assertEquals("¥50", text(cash, R.id.tv_finished_order_item_totalMoney));
		assertEquals("已微信支付", text(item(lv, 2023), R.id.tv_finished_order_item_completeMoney));
		assertEquals(View.VISIBLE, item(lv, 2021).findViewById(R.id.bt_finished_order_item_changeCharge).getVisibility());

		table("orders").add(copy("2022", "2094"));
		pull(done.findViewById(R.id.jp_completeOrders_swipe));
		waitFor(() -> pos(lv, 2094) >= 0);
	}

	@Test
	public void changeChargeResubmitsPricesAndReloadsTheFinishedOrders()
	{
		// A copy of 2021 keeps the visible change-charge button without altering 2021 itself.
		table("orders").add(copy("2021", "2095"));
		signIn("13800000001", "123456");
		CompleteOrdersActivity done = open(CompleteOrdersActivity.class);
		ListView lv = (ListView) done.findViewById(R.id.lv_completeOrders);
		waitFor(() -> pos(lv, 2095) >= 0);
		item(lv, 2095).findViewById(R.id.bt_finished_order_item_changeCharge).performClick();
		ChangeChargeActivity2 change = open(ChangeChargeActivity2.class, started(done));
		assertEquals("EC20240420021", text(change, R.id.tv_changeCharge2_orderNum));
		type(change, R.id.tv_changeCharge2_manualMoney, "90");
		type(change, R.id.tv_changeCharge2_materialMoney, "30");
		clickAndWait(change, R.id.bt_chargeCharge2_submitMoney, "费用已修改成功~");
		assertTrue(change.isFinishing());
		// The list reloads after the change: 90 + 30 shows as ¥120.
		waitFor(() -> "¥120".equals(text(item(lv, 2095), R.id.tv_finished_order_item_totalMoney)));
	}

	@Test
	public void newsListsTheNoticesAndReloadsOnBroadcast()
	{
		signIn("13800000001", "123456");
		NewsActivity news = open(NewsActivity.class);
		ListView lv = (ListView) news.findViewById(R.id.lv_news);
		waitFor(() -> lv.getAdapter() != null);
		int n = lv.getAdapter().getCount();
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("订单消息", text(first, R.id.tv_news_newsType));
		assertEquals("2024-05-01 10:21", text(first, R.id.tv_news_newsDate));
		assertEquals("您附近有新的空调维修订单", text(first, R.id.tv_news_newsContent));

		// Notice 3 is copied as 95. The REFRESH_NEWS_LIST broadcast must reload the list, which
		// then holds exactly one more row.
		Map<String, Object> notice = new LinkedHashMap<String, Object>(row("notices", "id", "3"));
		notice.put("id", "95");
		table("notices").add(notice);
		news.sendBroadcast(new Intent("REFRESH_NEWS_LIST"));
		waitFor(() -> lv.getAdapter().getCount() == n + 1);
	}

	private Intent push(String action, String type)
	{
		// The push's extra is a JSON object whose only key, type, selects how the receiver reacts.
		return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}");
	}

	@Test
	public void receivedPushSendsTheRefreshItsTypeCallsFor()
	{
		MyJPushReceiver r = new MyJPushReceiver();
		r.onReceive(app, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "newOrder"));
		// Broadcasts accumulate, so only the last one is checked after each push.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("REFRESH_GOT_ORDERS_LIST", sent.get(sent.size() - 1).getAction());
		r.onReceive(app, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "MemberInfoUpdate"));
		sent = shadowOf(app).getBroadcastIntents();
		assertEquals("REFRESH_WORKCARD", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void openedPushOpensHomeAtItsTypeWhenSignedInElseSplash()
	{
		MyJPushReceiver r = new MyJPushReceiver();
		// Opening a push with no user signed in starts SplashActivity instead of the home screen.
		r.onReceive(app, push(JPushInterface.ACTION_NOTIFICATION_OPENED, "receivedOrder"));
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		signIn("13800000001", "123456");
		// Built through a controller so that newIntent can hand each push intent to this same
		// instance, as a single-top relaunch would.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.vp_home_activity);
		for (String type : new String[] { "receivedOrder", "newOrder", "MemberInfoUpdate" })
		{
			r.onReceive(app, push(JPushInterface.ACTION_NOTIFICATION_OPENED, type));
			Intent i = shadowOf(app).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(type, i.getStringExtra("type"));
			c.newIntent(i);
			// receivedOrder selects page 1 and every other type selects page 0.
			assertEquals(type.equals("receivedOrder") ? 1 : 0, pager.getCurrentItem());
		}
		// The work card popup is left showing by the last type, MemberInfoUpdate.
		assertTrue(((PopupWindow) ReflectionHelpers.getField(c.get(), "popWorkCard")).isShowing());
	}

	@Test
	public void serviceAsksForTheUnreadAndNewOrderCounts()
	{
		signIn("13800000001", "123456");
		// Clearing the log first means only lines written by this service start can satisfy the
		// wait.
		ShadowLog.clear();
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		// Both requests must have logged a reply containing status 1.
		waitFor(() -> logged("未读消息返回的数据t:{\"status\":\"1\"") && logged("新订单个数返回的数据t:{\"status\":\"1\""));
	}

	private static boolean logged(String text)
	{
		// Only entries under the MyService tag are searched.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MyService"))
			if (l.msg.contains(text))
				return true;
		return false;
	}
}
