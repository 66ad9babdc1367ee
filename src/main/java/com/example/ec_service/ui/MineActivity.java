/*
 * Shows a service worker's own profile screen and the money actions around it. On creation it
 * binds the views, registers a receiver and calls setData, which posts the session id and fills
 * the texts from the server's reply. The same reload runs again whenever a REFRESH_DATA or
 * CHANGE_NIKENAME broadcast arrives. Clicks either open other activities, passing values that
 * setData stored in fields, or build dialogs for recharge (WeChat or Alipay), cash-out and calling
 * support. Every request reads a status string where "1" means success and "99" sends the user to
 * login and finishes both this activity and HomeActivity; anything else shows the server's info
 * text.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.PayResultEntity;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.WXResult;
import com.example.ec_service.view.AbstractSpinerAdapter;
import com.example.ec_service.view.RoundImageView;
import com.example.ec_service.view.SpinerPopWindow;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the click listener both for the main layout and for the buttons of the call-support
 * dialog, so one switch in onClick handles ids from both layouts.
 */
public class MineActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by setData and setReceiveOrderOrNot; the latter replaces it with a new dialog, so
	 * later loads show that dialog and its text.
	 */
	private LoadingDialog loadDialog;
	private String TAG = "MineActivity";

	private ImageView ivChangeInfo, ivRushOrderSelector;
	private TextView tvName, tvSkillType, tvAccountNum, tvMonthOrderNum,
			tvMonthTotalMoney, tvAccountTotal, tvCashOutMoneyCount,
			tvDeposit, tvCashOutInfo,tvOrderDistance,tvSmPrice;
	private RelativeLayout rlAccount, rlSmPrice, rlMySkill, rlConnect, btBack,rlOrderDistance,
	rlSetting,rlServiceNotice,rlDeposit;
	private Button btRecharge, btCashOut;
	private RoundImageView ivHeader;
	/**
	 * Assigned first in initView and used as the Context for every dialog, toast, intent and
	 * request in this class.
	 */
	public static MineActivity instance;
	/**
	 * Created and registered in initView; wxPayToTencent sends the pay request through it, so
	 * registration must happen before any WeChat payment.
	 */
	private IWXAPI wxAPI;
	private WXResult wxResult;
	private Dialog dialog;
	
	/**
	 * Registered in initView and unregistered in onDestroy; a null check there covers the case
	 * where registration never ran.
	 */
	private MyReceiver myReceiver;
	
	/** 充值的Dialog */
	private Dialog rechargeDialog;
	private TextView tvMoneySel;
	private Button btWxPay,btAliPay;
	// 充值金额单选框
	private SpinerPopWindow spMoney;
	/**
	 * Filled once in initView; its positions are the positions the spinner reports, so spinner
	 * index and list index must stay in the same order.
	 */
	private List<String> strMoneyList = new ArrayList<String>();
	
	/** 拨打客服电话的Dialog */
	private Dialog callPhoneDialog;
	private Button btCall, btCancel;
	
	/**提现的Dialog*/
	private Dialog cashOutDialog;
	private Button btCashoutSubmit;
	/**
	 * Read when the cash-out is submitted and again in the success callback to show the requested
	 * amount, so it must still point at the EditText of the dialog that sent the request.
	 */
	private EditText etMoneyNum;
	/**全局变量*/
	private String  skillIDStr,skillStr,orderDistance;
	//记录账户名
	private String userAccountName;
	
	
	
	/** 
	 * 初始化操作
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		// Must come first because the loading dialog, the WeChat API and the spinner below all
		// take this instance as their Context.
		instance = this;
		loadDialog = new LoadingDialog(instance, "拼命加载中...");
		wxAPI = WXAPIFactory.createWXAPI(instance, null);
		wxAPI.registerApp("YOUR_WX_APP_ID");
		
		// Each amount keeps the 元 suffix for display; wxPayFunction and aliPayFunction strip it
		// before sending, so "300元" goes out as fee "300".
		String[] moneyStrs = { "200元", "300元", "400元", "500元", "600元", "700元",
				"800元", "900元", "1000元" };
		for (int i = 0; i < moneyStrs.length; i++) {
			strMoneyList.add(moneyStrs[i]);
		}
		spMoney = new SpinerPopWindow(instance);
		// Seeds the drop-down with the nine amounts, starting at position 0.
		spMoney.refreshData(strMoneyList, 0);
		
		//注册广播对象
		myReceiver = new MyReceiver();
		// Both actions lead to the same full reload in MyReceiver, so either broadcast refreshes
		// every field on this screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_DATA");
		filter.addAction("CHANGE_NIKENAME");
		registerReceiver(myReceiver, filter);

		
		ivRushOrderSelector = (ImageView) findViewById(R.id.iv_mine_rushOrderSelector);
		// Starts selected until setData sets the real state from isreciveorder in the server
		// reply.
		ivRushOrderSelector.setSelected(true);
		ivChangeInfo = (ImageView) findViewById(R.id.iv_mine_changeInfo);
		rlOrderDistance = (RelativeLayout) findViewById(R.id.rl_mine_orderDistance);
		rlServiceNotice = (RelativeLayout) findViewById(R.id.rl_mine_serviceNotice);
		rlSetting = (RelativeLayout) findViewById(R.id.rl_mine_setting);
		rlDeposit = (RelativeLayout) findViewById(R.id.rl_mine_deposit);
		tvOrderDistance = (TextView) findViewById(R.id.tv_mine_orderDistance);
		tvDeposit = (TextView) findViewById(R.id.tv_mine_deposit);
		btRecharge = (Button) findViewById(R.id.bt_mine_recharge);
		btCashOut = (Button) findViewById(R.id.bt_mine_applyCashOut);
		tvName = (TextView) findViewById(R.id.tv_mine_name);
		tvSmPrice = (TextView) findViewById(R.id.tv_mine_smPrice);
		tvSkillType = (TextView) findViewById(R.id.tv_mine_skillType);
		tvAccountNum = (TextView) findViewById(R.id.tv_mine_accountNum);
		tvMonthOrderNum = (TextView) findViewById(R.id.tv_mine_monthOrderNum);
		tvMonthTotalMoney = (TextView) findViewById(R.id.tv_mine_monthTotalMoney);
		tvAccountTotal = (TextView) findViewById(R.id.tv_mine_moneyCount);
		tvCashOutMoneyCount = (TextView) findViewById(R.id.tv_mine_cashOutMoneyCount);
		tvCashOutInfo = (TextView) findViewById(R.id.tv_mine_cashOutInfo);
		
		rlAccount = (RelativeLayout) findViewById(R.id.rl_mine_account);
		rlSmPrice = (RelativeLayout) findViewById(R.id.rl_mine_smPrice);
		rlMySkill = (RelativeLayout) findViewById(R.id.rl_mine_myskill);
		rlConnect = (RelativeLayout) findViewById(R.id.rl_mine_connect);
		btBack = (RelativeLayout) findViewById(R.id.rl_mine_back);
		ivHeader = (RoundImageView) findViewById(R.id.iv_mine_header);
		// All these views send their clicks to onClick, which picks the action by view id.
		rlAccount.setOnClickListener(this);
		rlSmPrice.setOnClickListener(this);
		rlMySkill.setOnClickListener(this);
		rlConnect.setOnClickListener(this);
		btBack.setOnClickListener(this);
		ivChangeInfo.setOnClickListener(this);
		ivRushOrderSelector.setOnClickListener(this);
		rlOrderDistance.setOnClickListener(this);
		rlServiceNotice.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		rlDeposit.setOnClickListener(this);
		btRecharge.setOnClickListener(this);
		btCashOut.setOnClickListener(this);

		// Runs last, because the request callback writes into the views bound above.
		setData();
	}

	/** 
	 * 设置显示值
	 */
	private void setData() {
		// The profile request carries only the session id; the server decides whose data to return
		// from it.
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		LogU.i(TAG, "获取个人信息");
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getMyInfo,
				params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					// 显示loading
					if (loadDialog != null && !loadDialog.isShowing()) {
						loadDialog.show();
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// 关闭loading
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					LogU.i(TAG, "返回成功信息t:" + t.toString());
					
					// The reply text is tokenized and cast to JSONObject; a reply that is not an
					// object throws and lands in the catch block, which shows the data-error
					// toast.
					JSONTokener jsonTokener = new JSONTokener(t.toString());
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) jsonTokener.nextValue();
						
						String res = jsonObject.getString("status");
						if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
							// Each later get(...).toString() throws if its key is absent, which
							// jumps to the catch block and leaves the remaining views as they
							// were.
							Map<String, Object> resMap = JsonUtil.getMap(jsonObject.getString("data"));
							tvName.setText(resMap.get("realname").toString());
							Picasso.with(instance)
							.load(Consts.baseUrl+resMap.get("avatar"))
							.into(ivHeader);
							tvMonthTotalMoney.setText(resMap.get("thismonthmoney").toString());
							tvMonthOrderNum.setText(resMap.get("thismonthorder").toString());
							tvAccountTotal.setText(resMap.get("totalprofit").toString());
							tvCashOutMoneyCount.setText(resMap.get("ownprofit").toString());
							tvDeposit.setText(resMap.get("deposit").toString()+"元");
							//设置接单开关
							if(resMap.get("isreciveorder").toString().equals("1")){
								ivRushOrderSelector.setSelected(true);
							}else{
								ivRushOrderSelector.setSelected(false);
							}
							//设置距离
							orderDistance = resMap.get("distance").toString();
							if(FuncUtil.isNotNullNoTrim(orderDistance)
									&&!orderDistance.equals("0")){
								tvOrderDistance.setText(orderDistance+"公里");
							}
							//设置上门费
							LogU.i(TAG, "xxxxxxxxx 上门费为>>:"+resMap.get("smprice"));
							// The smprice value only gates whether the text is set; the number
							// shown comes from FuncUtil.getSmPrice, not from this reply.
							if(FuncUtil.isNotNullNoTrim(resMap.get("smprice").toString())
									&&!resMap.get("smprice").equals("0")){
								tvSmPrice.setText(FuncUtil.getSmPrice(instance)+"元");
							}
							//设置账户
							if(FuncUtil.isNotNullNoTrim(resMap.get("account").toString())){
								tvAccountNum.setText(resMap.get("account").toString());
							}
							// Kept for the account screen, which receives it as the userName
							// extra.
							userAccountName = resMap.get("username").toString();
							//设置提现
							if(resMap.get("apply").toString().equals("0")){
								tvCashOutInfo.setVisibility(View.GONE);									
							}else{
								tvCashOutInfo.setText("已申请提现 "+resMap.get("apply").toString()+" 元");
								tvCashOutInfo.setVisibility(View.VISIBLE);
							}
							
							// The first comma-separated entry is the parent skill id and the rest
							// are counted as sub-items; e.g. "5,12,13" stores id "5" and shows
							// "2个小项" after the skill name.
							String[] typeList = resMap.get("goodlist").toString().split(",");
							skillStr = resMap.get("good").toString();
							if(FuncUtil.isNotNullNoTrim(skillStr)){
								tvSkillType.setText(resMap.get("good").toString()+" "+(typeList.length-1)+"个小项");
							}
							skillIDStr = typeList[0];
							
						} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
							// Status 99 shows the server message, opens LoginActivity and finishes
							// HomeActivity and this screen; HomeActivity.instance must be set by
							// then or this line throws.
							String infoStr = jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
							startActivity(new Intent(instance, LoginActivity.class));
							HomeActivity.instance.finish();
							finish();
						}else{
							String infoStr = jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
						}
					} catch (Exception e) {
						// json解析错误
						FuncUtil.showToast(instance, "数据异常，请稍后重试...");
						// A parse failure keeps whatever the views showed before; nothing is
						// retried.
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// 关闭loading
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					// Network or HTTP failure only hides the loader and shows a toast; the fields
					// keep their previous values.
					FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
					LogU.i(TAG, "返回失败信息t:" + t.toString());

				}
			});
	}

	/**
	 * 父界面隐藏时隐藏popwindow
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the dialog held in the dialog field whenever this screen leaves the foreground.
		dismissPopupWindow();
	}

	/**
	 * 关闭PopupWindow
	 * 
	 * @return void
	 */
	private void dismissPopupWindow() {
		// The field is cleared after dismissing, so a second call does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/** 
	 * 广播接收器。接收刷新界面的广播并做相应处理
	 * REFRESH_DATA		刷新数据
	 * CHANGE_NIKENAME	修改了昵称
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both broadcasts cause the same full reload through setData, which shows the loading
			// dialog again.
			if(intent.getAction().equals("REFRESH_DATA")
					|| intent.getAction().equals("CHANGE_NIKENAME")){
				setData();
			}
		}

	}
	
	/** 
	 * 各点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Dialog buttons from pop_call_phone_dialog arrive here too, because initDialogView
		// registers this activity as their listener.
		switch (v.getId()) {
		case R.id.rl_mine_back:
			finish();
			break;
		case R.id.iv_mine_changeInfo:
			startActivity(new Intent(instance, MyInfoActivity.class));
			break;
		case R.id.bt_mine_recharge:
			showRechargeDialog();
			break;
		case R.id.bt_mine_applyCashOut:
			showCashOutDialog();
			break;
		case R.id.iv_mine_rushOrderSelector:
			//改变接单否的设置
			if(ivRushOrderSelector.isSelected()){
				setReceiveOrderOrNot(true);
			}else{
				setReceiveOrderOrNot(false);
			}	
			break;
		case R.id.rl_mine_account:
			Intent iAccount = new Intent(instance, AccountActivity.class);
			iAccount.putExtra("userName", userAccountName);
			startActivity(iAccount);
			break;
		case R.id.rl_mine_smPrice:
			startActivity(new Intent(instance, SetReachMoneyActivity.class));
			break;
		case R.id.rl_mine_deposit:
			Intent intentDeposit = new Intent(instance, DepositActivity.class);
			startActivity(intentDeposit);
			break;
		case R.id.rl_mine_myskill:
			Intent iMySkill = new Intent(instance, MySkillDetailsActivity.class);			
			iMySkill.putExtra("parentSkillID", skillIDStr);
			iMySkill.putExtra("parentSkillName", skillStr);
			LogU.i(TAG,"传递前的技能id为:"+skillIDStr+",名称为:"+skillStr);
			startActivity(iMySkill);
			break;
		case R.id.rl_mine_orderDistance:
			Intent intentOrderDis = new Intent(instance, RushOrderDistanceActivity.class);
			// Sends the stored distance, or "3" when none was loaded or it was "0".
			if(FuncUtil.isNotNullNoTrim(orderDistance)&&!orderDistance.equals("0")){
				intentOrderDis.putExtra("distance", orderDistance);
			}else{
				intentOrderDis.putExtra("distance", "3");
			}
			startActivity(intentOrderDis);
			break;
		case R.id.rl_mine_serviceNotice:
			startActivity(new Intent(instance, ServiceNoticeActivity.class));
			break;
		case R.id.rl_mine_connect:
			showCallPhoneDialog();
			break;
		case R.id.rl_mine_setting:
			startActivity(new Intent(instance, SettingActivity.class));
			break;
		case R.id.bt_pop_cs_dialog_cancel:
			if (callPhoneDialog != null && callPhoneDialog.isShowing()) {
				callPhoneDialog.dismiss();
			}
			break;
		case R.id.bt_pop_cs_dialog_call:
			// ACTION_CALL dials straight away without showing the dialer, which needs the
			// CALL_PHONE permission; the dialog is closed after the call starts.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + "4000000000"));
			startActivity(phoneIntent);
			if (callPhoneDialog != null && callPhoneDialog.isShowing()) {
				callPhoneDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/** 
	 * 请求服务器修改是否接单的状态
	 */
	private void setReceiveOrderOrNot(boolean receivingNow) {
		// Replaces the shared loading dialog, so this text also appears on later profile reloads
		// that reuse the field.
		loadDialog = new LoadingDialog(instance, "正在修改接单状态...");
		AjaxParams params = new AjaxParams();
		//0是关闭，1是开启
		if(receivingNow){
			params.put("stat", "0");
			LogU.i(TAG, "传递的状态值为:0");
		}else{
			params.put("stat", "1");
			LogU.i(TAG, "传递的状态值为:1");
		}
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.setReceiveOrderOrNot,
				params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					// 显示loading
					if (loadDialog != null && !loadDialog.isShowing()) {
						loadDialog.show();
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// 关闭loading
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					LogU.i(TAG, "修改接单状态返回成功信息t:" + t.toString());
					
					JSONTokener jsonTokener = new JSONTokener(t.toString());
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) jsonTokener.nextValue();
						
						String res = jsonObject.getString("status");
						if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
							String dataStr = jsonObject.getString("data");
							JSONTokener dataTokener = new JSONTokener(dataStr);
							// The data member is itself a JSON string, so it is parsed a second
							// time before reading isreciveorder.
							jsonObject = (JSONObject) dataTokener.nextValue();
							
							// The selector follows the server's returned state, not the value that
							// was requested.
							if(jsonObject.getString("isreciveorder").equals("0")){
								ivRushOrderSelector.setSelected(false);
								FuncUtil.showToast(instance, "接单状态关闭");
							}else{
								ivRushOrderSelector.setSelected(true);
								FuncUtil.showToast(instance, "接单状态开启");
							}
						} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
							String infoStr = jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
							startActivity(new Intent(instance, LoginActivity.class));
							HomeActivity.instance.finish();
							finish();
						}else{
							String infoStr = jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
						}
					} catch (Exception e) {
						// json解析错误
						FuncUtil.showToast(instance, "数据异常，请稍后重试...");
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// 关闭loading
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
					LogU.i(TAG, "返回失败信息t:" + t.toString());

				}
			});
	}

	
	/** 
	 * 申请提现的界面
	 */
	private void showCashOutDialog() {
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// A new dialog is built on every click, and initCashOutView rebinds the button and
		// EditText fields to it.
		cashOutDialog = new Dialog(instance);
		cashOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cashOutDialog.setContentView(R.layout.pop_cashout_dialog);
		initCashOutView(cashOutDialog);
		Window dialogWindow = cashOutDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// The dialog spans nine tenths of the screen width, e.g. 1080 px gives 972 px; height
		// follows the content.
		lp.width = screenWidth * 9 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		cashOutDialog.show();
	}
	/** 
	 * 初始化提现模块的界面
	 */
	private void initCashOutView(Dialog cashOutDialogView) {
		btCashoutSubmit = (Button) cashOutDialogView.findViewById(R.id.bt_popCashout_submit);
		etMoneyNum = (EditText) cashOutDialogView.findViewById(R.id.et_popCashout_moneyNum);
		btCashoutSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts only a decimal that is not zero, so "0.00" or empty input shows the hint
				// toast and "50.5" is submitted.
				if(FuncUtil.isDecimal(FuncUtil.getETContent(etMoneyNum))
						&&Double.parseDouble(FuncUtil.getETContent(etMoneyNum))!=0){
					// The dialog closes before the request is sent; its EditText stays readable
					// because the field still refers to it.
					if (cashOutDialog != null && cashOutDialog.isShowing()) {
						cashOutDialog.dismiss();
					}		
					submitCashout();
				}else{
					FuncUtil.showToast(instance, "请输入要提现的金额~");
				}
			}
		});
	}
	
	/** 
	 * 提交提现信息到服务器
	 */
	protected void submitCashout() {
		// Sends the session id and the typed amount as fee; no onStart is overridden, so no
		// loading dialog appears for this request.
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		params.put("fee", FuncUtil.getETContent(etMoneyNum));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.applyCashOut,
				params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					LogU.i(TAG, "提现返回成功信息t:" + t.toString());
					
					JSONTokener jsonTokener = new JSONTokener(t.toString());
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) jsonTokener.nextValue();
						
						String res = jsonObject.getString("status");
						if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
							FuncUtil.showToast(instance, "申请提现成功！");
							// Shows the amount from the input field rather than from the reply,
							// matching the text setData builds from apply.
							tvCashOutInfo.setText("已申请提现 "+FuncUtil.getETContent(etMoneyNum)+" 元");
							tvCashOutInfo.setVisibility(View.VISIBLE);
						} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
							String infoStr = jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
							startActivity(new Intent(instance, LoginActivity.class));
							HomeActivity.instance.finish();
							finish();
						}else{
							String infoStr = jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
						}
					} catch (Exception e) {
						// json解析错误
						FuncUtil.showToast(instance, "数据异常，请稍后重试...");
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the pending-withdrawal line is left unchanged.
					FuncUtil.showToast(instance, "服务器异常，请稍后重试...");
					LogU.i(TAG, "返回失败信息t:" + t.toString());
				}
			});
	}


	/** 
	 * 充值的对话框
	 */
	private void showRechargeDialog() {
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// Built fresh on each click, like the cash-out dialog, with the same 90% width sizing.
		rechargeDialog = new Dialog(instance);
		rechargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rechargeDialog.setContentView(R.layout.pop_recharge_dialog);
		initRechargeView(rechargeDialog);
		Window dialogWindow = rechargeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.width = screenWidth * 9 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		rechargeDialog.show();
	}
	
	/** 
	 * 初始化充值框内容
	 */
	private void initRechargeView(Dialog reDialog) {
		// Rebinds the button and money fields to the newly built dialog, so the pay methods always
		// read the current selection.
		btWxPay  = (Button) reDialog.findViewById(R.id.bt_popRecharge_wxpay);
		btAliPay = (Button) reDialog.findViewById(R.id.bt_popRecharge_alipay);
		tvMoneySel = (TextView) reDialog.findViewById(R.id.tv_popRecharge_money);
		tvMoneySel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is set again on each tap so it writes into the money view of
					// the current dialog.
					spMoney.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
							@Override
							public void onItemClick(int pos) {
								if (pos >= 0 && pos <= strMoneyList.size()) {
									String value = strMoneyList.get(pos);
									tvMoneySel.setText(value);
								}
							}
					});
					// Matches the drop-down width to the money view and anchors it directly below.
					spMoney.setWidth(tvMoneySel.getWidth());
					spMoney.showAsDropDown(tvMoneySel);
				}
		});
		// 微信支付按钮
		btWxPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount is read from tvMoneySel synchronously inside wxPayFunction before the
				// dialog is dismissed, so closing it afterwards does not lose the value.
				wxPayFunction();
				if (rechargeDialog != null && rechargeDialog.isShowing()) {
					rechargeDialog.dismiss();
				}
			}
		});
		// 支付宝支付按钮
		btAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the WeChat button: the request reads the amount first, then the
				// dialog closes.
				aliPayFunction();
				if (rechargeDialog != null && rechargeDialog.isShowing()) {
					rechargeDialog.dismiss();
				}
			}
		});
		
	}

	/** 
	 * 	微信的支付接口
	 */
	protected void wxPayFunction() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Strips the 元 suffix so the fee is a bare number, e.g. "500元" becomes "500".
		String moneyStr = FuncUtil.getTextTV(tvMoneySel);
		if(moneyStr.contains("元")){
			moneyStr = moneyStr.replace("元", "");
		}
		params.put("fee", moneyStr);
		// Both payment paths send type "2"; only the payment value tells the server which channel
		// to use.
		params.put("type","2");
		params.put("payment","2");//1为支付宝支付,2为微信支付
		params.put("sessionid",FuncUtil.getSessionID(instance));
		fh.post(Consts.recharge, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				LogU.i(TAG, "微信充值接口返回的结果为:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();			
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						// The wxinfo member inside data is another JSON string, parsed again to
						// get the five fields the WeChat request needs.
						String wxInfoStr = JsonUtil.getMap(jsonObject.getString("data"))
									.get("wxinfo").toString();
						Map<String,Object> resDataMap = JsonUtil.getMap(wxInfoStr);
						// Any missing field throws before sendReq and ends in the data-error
						// toast, so no partial request reaches WeChat.
						wxPayToTencent(resDataMap.get("prepayid").toString(),
								resDataMap.get("noncestr").toString(),
								resDataMap.get("timestamp").toString(), 
								resDataMap.get("packageValue").toString(),
								resDataMap.get("sign").toString());
					} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						HomeActivity.instance.finish();
						finish();
					}else{
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
					}
				} catch (Exception e) {
					// json解析错误
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试...");
			}
			
		});
		
	}
	
	
	/** 
	 * 准备向腾讯发送请求的数据
	 */
	private void wxPayToTencent(String prepayid, String noncestr,String timestamp,
			String packageValue, String sign) {
		// appId and partnerId are fixed strings here; prepayId, nonceStr, timeStamp, packageValue
		// and sign come from the server reply, and wxAPI hands the request to the WeChat client.
		PayReq req = new PayReq();
		LogU.i(TAG,"appId:"+"YOUR_WX_APP_ID");
		LogU.i(TAG,"partnerId:"+"YOUR_WX_PARTNER_ID");
		LogU.i(TAG,"prepayid:"+prepayid);
		LogU.i(TAG,"noncestr:"+noncestr);
		LogU.i(TAG,"timestamp:"+timestamp);
		LogU.i(TAG,"packageValue:"+packageValue);
		LogU.i(TAG,"sign:"+sign);
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		wxAPI.sendReq(req);
		
	}

	/**
	 * Copies six string fields from a JSON object into a WXResult; a missing key stops the copying
	 * there and the partly filled result is still returned.
	 */
	private WXResult getWXResult(String json) {
		WXResult result = new WXResult();
		try {
			JSONObject object = new JSONObject(json);
			result.setNoncestr(object.getString("noncestr"));
			result.setPackageValue(object.getString("packageValue"));
			result.setPartnerid(object.getString("partnerid"));
			result.setPrepayid(object.getString("prepayid"));
			result.setSign(object.getString("sign"));
			result.setTimestamp(object.getString("timestamp"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * Same request as wxPayFunction but with payment "1"; on success the server's order data is
	 * passed on to PayZhiFuBaoActivity instead of being sent to WeChat.
	 */
	protected void aliPayFunction() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String moneyStr = FuncUtil.getTextTV(tvMoneySel);
		if(moneyStr.contains("元")){
			moneyStr = moneyStr.replace("元", "");
		}
		params.put("fee", moneyStr);
		params.put("type","2");
		params.put("payment","1");//1为支付宝支付,2为微信支付
		params.put("sessionid",FuncUtil.getSessionID(instance));
		fh.post(Consts.recharge, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				LogU.i(TAG, "阿里充值接口返回的结果为:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();			
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						Map<String, Object> resMap = JsonUtil.getMap(jsonObject.getString("data"));
						//支付宝跳转页面
						PayResultEntity payResult = new PayResultEntity();
						payResult.setPayType(resMap.get("type").toString());
						payResult.setPayTitle(resMap.get("title").toString());
						payResult.setPayContent(resMap.get("content").toString());
						payResult.setPayMoney(resMap.get("money").toString());
						payResult.setPayUserID(resMap.get("userid").toString());
						payResult.setPayCreateTime(resMap.get("createtime").toString());
						payResult.setPayPayment(resMap.get("payment").toString());
						payResult.setPayOrderID(resMap.get("orderid").toString());
						payResult.setPayStatus(resMap.get("status").toString());
						Intent intent =new Intent(instance, PayZhiFuBaoActivity.class);
			            Bundle b=new Bundle();
			            b.putSerializable("payResult", payResult);
			            intent.putExtras(b);
			            startActivity(intent);
			            
					} else if(!FuncUtil.isNullOrEmpty(res) && res.equals("99")){
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						HomeActivity.instance.finish();
						finish();
					}else{
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
					}
				} catch (Exception e) {
					// json解析错误
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后重试...");
			}
			
		});
		
	}
	

	/**
	 * Posts the session id and, on status "1", continues with payFunction; any other status shows
	 * the server's info text.
	 */
	protected void createWXPayOrder() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid",FuncUtil.getSessionID(instance));
		fh.post(Consts.login, params, new AjaxCallBack<Object>(){
			@Override
			public void onStart() {
				super.onStart();
				if (loadDialog != null && !loadDialog.isShowing()) {
					// Changes the text of the shared loading dialog, which then keeps this text
					// for later requests that show it.
					loadDialog.setText("正在生成价格单，请稍后...");
					loadDialog.show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				LogU.i(TAG, "创建订单返回的数据为:"+t.toString());
				// 关闭loading
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				LogU.i(TAG, "返回成功信息t:" + t.toString());
				
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();	
					String staStr = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(staStr) && staStr.equals("1")) {
						payFunction();
					}else{
						// 提示错误信息
						FuncUtil.showToast(instance, jsonObject.getString("info"));
						return;
					}
				} catch (Exception e) {
					// json解析错误
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 关闭loading
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
				LogU.i(TAG, "返回失败信息t:" + t.toString());
			}

			
		});
		
	}


	protected void payFunction() {
		
	}

	/** 
	 * 拨打客服电话的Dialog
	 */
	private void showCallPhoneDialog() {
		// Unlike the recharge and cash-out dialogs, this one wraps its content in both directions
		// instead of taking 90% of the screen width.
		callPhoneDialog = new Dialog(instance);
		callPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callPhoneDialog.setContentView(R.layout.pop_call_phone_dialog);
		initDialogView(callPhoneDialog);
		Window dialogWindow = callPhoneDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		callPhoneDialog.show();
	}

	private void initDialogView(Dialog pDialog) {
		btCall = (Button) pDialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) pDialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		// Both buttons report to this activity's onClick, where the call and cancel cases close
		// this dialog.
		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);

	}
	
	/**
	 * 销毁后取消广播注册
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initView, so broadcasts stop calling setData once the
		// activity is gone.
		if(myReceiver!=null){
			unregisterReceiver(myReceiver);
		}
	}

}
