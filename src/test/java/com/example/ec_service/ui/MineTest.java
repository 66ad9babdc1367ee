/*
 * The tests reach Mine through the mine helper, which signs in a worker and waits until the name
 * is filled, since the data loads after the screen opens. Each test then checks a value or setting
 * both on screen and in the server's user record. Pay tests reset WXAPIFactory.lastReq first, so
 * waiting for it proves a new request was made. assertNothingPaid checks that the deposit is
 * unchanged and every pay order still has status "0".
 */
package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;
import com.example.ec_service.entity.PayResultEntity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "Mine" screen: what it shows, its rows, the order switch, money, deposit, account, fee and distance. */
public class MineTest extends AppTest
{
	/** Signs in as the worker 1380001<id> and opens Mine, waiting for its data. */
	static MineActivity mine(String id)
	{
		// The id is appended to a fixed prefix, so "1505" signs in as the worker whose userName
		// extra is checked later.
		signIn("1380001" + id, "123456");
		MineActivity m = open(MineActivity.class);
		waitFor(() -> text(m, R.id.tv_mine_name).length() > 0);
		return m;
	}

	/** Picks an item of the list that a SpinerPopWindow shows. */
	static void pick(int pos)
	{
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// The row view is built from the adapter, not read from the list's children.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	@Test
	public void showsTheWorkersDataAndEachRowOpensItsScreen()
	{
		Map<String, Object> o = new HashMap<String, Object>();
		o.put("id", "2599");
		o.put("workerid", "1505");
		o.put("status", "6");
		o.put("total", "150");
		o.put("payment", "1");
		// The order is finished now, so it falls in the current month. The monthly figures
		// expected below, one order and 150, match this single order.
		o.put("finishtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		table("orders").add(o);
		MineActivity m = mine("1505");
		assertEquals("周师傅", text(m, R.id.tv_mine_name));
		assertEquals("1", text(m, R.id.tv_mine_monthOrderNum));
		assertEquals("150", text(m, R.id.tv_mine_monthTotalMoney));
		assertEquals("1650", text(m, R.id.tv_mine_moneyCount));
		// The cash-out figure is 200 below the balance, the same 200 the pending-application line
		// shows.
		assertEquals("1450", text(m, R.id.tv_mine_cashOutMoneyCount));
		assertEquals("已申请提现 200 元", text(m, R.id.tv_mine_cashOutInfo));
		assertEquals("600元", text(m, R.id.tv_mine_deposit));
		assertEquals("5公里", text(m, R.id.tv_mine_orderDistance));
		assertEquals("35元", text(m, R.id.tv_mine_smPrice));
		assertEquals("6222020000000001", text(m, R.id.tv_mine_accountNum));
		assertEquals("家电维修 2个小项", text(m, R.id.tv_mine_skillType));
		// The order switch starts on for this worker.
		assertTrue(m.findViewById(R.id.iv_mine_rushOrderSelector).isSelected());
		waitForPicture((ImageView) m.findViewById(R.id.iv_mine_header), null);

		// rows and screens must stay in the same order. Index 1 is the account row, 4 is My skills
		// and 5 is order distance, and each passes the extra checked below.
		int[] rows = {R.id.iv_mine_changeInfo, R.id.rl_mine_account, R.id.rl_mine_smPrice, R.id.rl_mine_deposit,
				R.id.rl_mine_myskill, R.id.rl_mine_orderDistance, R.id.rl_mine_serviceNotice, R.id.rl_mine_setting};
		Class<?>[] screens = {MyInfoActivity.class, AccountActivity.class, SetReachMoneyActivity.class, DepositActivity.class,
				MySkillDetailsActivity.class, RushOrderDistanceActivity.class, ServiceNoticeActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++)
		{
			click(m, rows[i]);
			Intent in = started(m);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			if (i == 1)
				assertEquals("13800011505", in.getStringExtra("userName"));
			if (i == 4)
				assertEquals("1", in.getStringExtra("parentSkillID"));
			if (i == 5)
				assertEquals("5", in.getStringExtra("distance"));
		}
		click(m, R.id.rl_mine_connect);
		// The call button in the support dialog starts a phone call to the support number.
		dialogClick(R.id.bt_pop_cs_dialog_call);
		Intent call = started(m);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		click(m, R.id.rl_mine_back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void theOrderSwitchTurnsTakingOrdersOffAndOn()
	{
		MineActivity m = mine("1501");
		View sw = m.findViewById(R.id.iv_mine_rushOrderSelector);
		assertTrue(sw.isSelected());
		sw.performClick();
		waitForToast("接单状态关闭");
		assertFalse(sw.isSelected());
		// Each switch change is saved as isreciveorder "0" or "1" in the server record.
		assertEquals("0", user("1501").get("isreciveorder"));
		sw.performClick();
		waitForToast("接单状态开启");
		assertTrue(sw.isSelected());
		assertEquals("1", user("1501").get("isreciveorder"));
	}

	static void cashOut(MineActivity m, String fee)
	{
		click(m, R.id.bt_mine_applyCashOut);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_popCashout_moneyNum)).setText(fee);
		dialogClick(R.id.bt_popCashout_submit);
	}

	@Test
	public void cashOutAppliesForAnAmountAndRefusesEmptyZeroNoNumberOrTooMuch()
	{
		MineActivity m = mine("1501");
		cashOut(m, "");
		waitForToast("请输入要提现的金额~");
		// An amount above the cash-out amount is refused with its own message.
		cashOut(m, "99999");
		waitForToast("提现金额不能超过可提现金额");
		cashOut(m, "0");
		// Zero and a lone dot get the same refusal as an empty amount, read from the latest toast.
		assertEquals("请输入要提现的金额~", ShadowToast.getTextOfLatestToast());
		cashOut(m, ".");
		assertEquals("请输入要提现的金额~", ShadowToast.getTextOfLatestToast());
		// While nothing has been applied for, the application line stays hidden.
		assertEquals(View.GONE, m.findViewById(R.id.tv_mine_cashOutInfo).getVisibility());
		double before = Double.parseDouble(String.valueOf(user("1501").get("apply")));
		cashOut(m, "100");
		waitForToast("申请提现成功！");
		assertEquals("已申请提现 100 元", text(m, R.id.tv_mine_cashOutInfo));
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_mine_cashOutInfo).getVisibility());
		// A successful application adds its amount to the server's applied total and shows it.
		assertEquals(before + 100, Double.parseDouble(String.valueOf(user("1501").get("apply"))), 0.001);
	}

	static void assertNothingPaid(String userid, String deposit)
	{
		assertEquals(deposit, user(userid).get("deposit"));
		for (Map<String, Object> p : table("payorders"))
			assertEquals("0", p.get("status"));
	}

	static void payByAlipay(Activity from, String money)
	{
		Intent i = next(from);
		// The pay screen receives the amount through the payResult extra and shows it with the
		// currency suffix.
		assertEquals(money, ((PayResultEntity) i.getSerializableExtra("payResult")).getPayMoney());
		PayZhiFuBaoActivity pay = open(PayZhiFuBaoActivity.class, i);
		assertEquals(money + "元", text(pay, R.id.product_price));
		// The pay step ends with the not-completed message, so nothing is charged.
		clickAndWait(pay, R.id.pay, "支付未完成");
	}

	@Test
	public void rechargeFromMinePicksTheAmountAndHandsItToEitherPayButNothingIsPaid()
	{
		MineActivity m = mine("1501");
		click(m, R.id.bt_mine_recharge);
		dialogClick(R.id.bt_popRecharge_wxpay);
		// Choosing a pay method before an amount is refused.
		waitForToast("请选择充值金额");
		WXAPIFactory.lastReq = null;
		click(m, R.id.bt_mine_recharge);
		dialogClick(R.id.tv_popRecharge_money);
		// Item 2 of the amount list is 400. Item 0, used later, is 200.
		pick(2);
		assertEquals("400元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_popRecharge_money));
		dialogClick(R.id.bt_popRecharge_wxpay);
		waitFor(() -> WXAPIFactory.lastReq != null);
		Map<String, Object> order = table("payorders").get(table("payorders").size() - 1);
		// The WeChat request carries the new pay order's id with a "wx" prefix. That order records
		// 400 as type "2", while the deposit payment below uses type "1".
		assertEquals("wx" + order.get("orderid"), WXAPIFactory.lastReq.prepayId);
		assertEquals("400", order.get("money"));
		assertEquals("2", order.get("type"));
		click(m, R.id.bt_mine_recharge);
		dialogClick(R.id.tv_popRecharge_money);
		pick(0);
		dialogClick(R.id.bt_popRecharge_alipay);
		payByAlipay(m, "200");
		// After both pay paths, the deposit is still 300 and no pay order is paid.
		assertNothingPaid("1501", "300");
	}

	@Test
	public void depositUnder500OffersToPayItAndNothingIsPaid()
	{
		signIn("13800011501", "123456");
		DepositActivity a = open(DepositActivity.class);
		waitFor(() -> text(a, R.id.tv_deposit_moneyNum).length() > 0);
		// This worker's deposit is 300, so the screen says it is not enough and offers to pay.
		assertEquals("300元", text(a, R.id.tv_deposit_moneyNum));
		assertEquals("您缴纳质保金不足", text(a, R.id.tv_deposit_info01));
		assertEquals("您的技能类型  家电维修", text(a, R.id.tv_deposit_skillType));
		WXAPIFactory.lastReq = null;
		click(a, R.id.bt_deposit_pay);
		dialogClick(R.id.bt_item_deposit_popRecharge_wxpay);
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals("1", table("payorders").get(table("payorders").size() - 1).get("type"));
		click(a, R.id.bt_deposit_pay);
		dialogClick(R.id.bt_item_deposit_popRecharge_alipay);
		// The Alipay path opens the pay screen with 500 as the amount.
		payByAlipay(a, "500");
		assertNothingPaid("1501", "300");

		signIn("13800011505", "123456");
		DepositActivity full = open(DepositActivity.class);
		waitFor(() -> text(full, R.id.tv_deposit_moneyNum).length() > 0);
		assertEquals("您已缴纳质保金", text(full, R.id.tv_deposit_info01));
		// The worker whose Mine screen showed a 600 deposit gets the paid message and no pay
		// button.
		assertEquals(View.GONE, full.findViewById(R.id.bt_deposit_pay).getVisibility());
	}

	@Test
	public void bindsAWithdrawalAccountWithTheSmsCode()
	{
		MineActivity m = mine("1501");
		click(m, R.id.rl_mine_account);
		AccountActivity a = open(AccountActivity.class, started(m));
		assertEquals("13800011501", text(a, R.id.et_account_phoneNumber));
		// Submitting with no code is refused before any code is sent.
		clickAndWait(a, R.id.bt_account_submit, "验证码不能为空！");
		clickAndWait(a, R.id.bt_account_getCodeNumber, "亲，验证码已发送，注意查收短信！");
		String code = sms("13800011501");
		// Adding a digit to the sent code gives a wrong code, which must be refused before the
		// real code is accepted.
		type(a, R.id.et_account_codeNumber, code + "9");
		type(a, R.id.et_account_phoneName, "郑师傅");
		click(a, R.id.tv_account_selectorPayMethod);
		pick(0);
		type(a, R.id.et_account_accountNumber, "zheng@example.com");
		clickAndWait(a, R.id.bt_account_submit, "验证码错误");
		type(a, R.id.et_account_codeNumber, code);
		clickAndWait(a, R.id.bt_account_submit, "账户绑定成功！");
		waitFor(() -> text(m, R.id.tv_mine_accountNum).equals("zheng@example.com"));
		// Picking item 0 as the pay method saves paytype "1", and Mine then shows the bound
		// account.
		assertEquals("1", user("1501").get("paytype"));
	}

	@Test
	public void visitFeeRefusesEmptyZeroOrNoNumberAndSavesAValue()
	{
		MineActivity m = mine("1501");
		click(m, R.id.rl_mine_smPrice);
		SetReachMoneyActivity a = open(SetReachMoneyActivity.class, started(m));
		type(a, R.id.et_setReachMoney_reachMoney, "");
		clickAndWait(a, R.id.bt_setReachMoney_submit, "请输入您的上门费再提交吧~");
		type(a, R.id.et_setReachMoney_reachMoney, "0");
		// Zero has its own refusal. Empty input and a lone dot share the empty-fee refusal.
		clickAndWait(a, R.id.bt_setReachMoney_submit, "请输入大于0的上门费吧~");
		type(a, R.id.et_setReachMoney_reachMoney, ".");
		clickAndWait(a, R.id.bt_setReachMoney_submit, "请输入您的上门费再提交吧~");
		type(a, R.id.et_setReachMoney_reachMoney, "45");
		clickAndWait(a, R.id.bt_setReachMoney_submit, "上门费已修改成功~");
		waitFor(() -> text(m, R.id.tv_mine_smPrice).equals("45元"));
		assertEquals("45", user("1501").get("smprice"));
		// A saved fee closes the screen and appears on Mine with the currency suffix.
		assertTrue(a.isFinishing());
	}

	@Test
	public void orderDistancePickIsSavedAndShown()
	{
		MineActivity m = mine("1501");
		click(m, R.id.rl_mine_orderDistance);
		RushOrderDistanceActivity a = open(RushOrderDistanceActivity.class, started(m));
		ImageView km4 = (ImageView) a.findViewById(R.id.iv_rushOrderDistance_4miles);
		ImageView km6 = (ImageView) a.findViewById(R.id.iv_rushOrderDistance_6miles);
		// The 4 km option starts selected, and picking 6 km moves the selection.
		assertTrue(km4.isSelected());
		km6.performClick();
		waitForToast("已成功设置接单距离为 6 公里");
		assertTrue(km6.isSelected());
		assertFalse(km4.isSelected());
		waitFor(() -> text(m, R.id.tv_mine_orderDistance).equals("6公里"));
		assertEquals("6", user("1501").get("distance"));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsSendsTheWorkerToLogin()
	{
		MineActivity m = mine("1505");
		// Replacing the stored session id with one the server does not know makes the next request
		// fail.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("sessionID", "gone").commit();
		click(m, R.id.rl_mine_smPrice);
		SetReachMoneyActivity a = open(SetReachMoneyActivity.class, started(m));
		type(a, R.id.et_setReachMoney_reachMoney, "40");
		click(a, R.id.bt_setReachMoney_submit);
		Intent login = next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(m.isFinishing());
		// That failed request leaves the fee at its old value, opens login and closes Mine.
		assertEquals("35", user("1505").get("smprice"));
	}
}
