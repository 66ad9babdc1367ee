/*
 * Main screen for a service worker. It holds two order-list pages in a ViewPager, with a tab strip
 * whose underline follows swipes. It also holds a full-screen work-card popup whose visible
 * section depends on the stored certification step "0" to "3". onCreate builds the views, pager
 * and underline, then setData registers a receiver for "REFRESH_WORKCARD" and starts
 * DotTimerService only after the apply-join status is "1". Card data is read from the "user_info"
 * SharedPreferences; refreshWorkCard fetches it from the server and saves it through FuncUtil.
 * onNewIntent reacts to the "type" extra of incoming intents. The static instance field is the
 * Context used throughout, so InitViews must run before every other setup step.
 */
package com.example.ec_service.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.R;
import com.example.ec_service.adapter.MyFragmentPagerAdapter;
import com.example.ec_service.service.DotTimerService;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.SetBackgroundImage;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeActivity extends FragmentActivity {
	private String TAG = "HomeActivity";

	/**
	 * Assigned at the start of InitViews; every helper, listener and network callback below passes
	 * it as the Context, so it refers to the most recently created HomeActivity.
	 */
	public static HomeActivity instance; // 主界面

	/**
	 * Always holds exactly two fragments: index 0 is NewOrderFragment and index 1 is
	 * GotOrderFragment. The txListener indices and the page numbers chosen in onNewIntent depend
	 * on this order.
	 */
	private ArrayList<Fragment> fragmentList; // 主页面下面待接订单/已经接到订单页面加载列表
	private ViewPager mPager;
	/**
	 * Last selected page, written in onPageSelected and read in onPageScrolled to place the
	 * underline; it starts at 0 to match the initial page.
	 */
	private int currIndex;

	/**
	 * Anchor view below which the work-card popup is shown with showAsDropDown.
	 */
	private View line; // 分割线
	/**
	 * Underline under the tabs: InitTextBar sets its width to half the screen and the page
	 * listener moves it by changing its leftMargin.
	 */
	private TextView barText;
	private TextView newOrderView, gotOrderView;// 待接订单与已接订单
	private RelativeLayout rlMain;
	private Button btShowCard; // 显示工作卡
	private ImageButton btMine, btNews, btCompOrders;

	private RatingBar rbManyidu, rbShangmen, rbFuwushuiping, rbFuwutaidu; // 星级
	private TextView tvRealName, tvWorkID, tvAuthStatus, tvSkillType,
			tvOrderNum; // 用户真实名称，工号，认证状态，技能类型，已接订单数
	private RoundImageView ivHeader; // 工作卡头像

	/**
	 * Built once in initWorkCardPop around layout; its sections, ratings and texts are refreshed
	 * from stored data before each show.
	 */
	private PopupWindow popWorkCard; // 工作卡弹出窗
	private ImageView btCloseCard; // 关闭按钮
	// -----------------以下内容是根据用户状态不同，要显示的四种不同的布局-----start-------------
	private LinearLayout llApplyJoinPart01;// 申请加入按钮界面01
	private LinearLayout llApplyJoinPart02;// 待认证界面02
	private LinearLayout llApplyJoinPart03;// 认证失败界面03
	private LinearLayout llApplyJoinPart04;// 已经认证完成界面04
	private LayoutInflater inflater;
	/**
	 * Root of the inflated pop_workcard layout; every work-card view below is looked up in it, not
	 * in the activity content.
	 */
	private View layout;
	private Button btApplyJoin01;
	private Button btEditInfoApplyJoin02;
	private Button btReApplyJoin03;
	// -----------------显示四种布局end-------------
	private SharedPreferences sp;
	/**
	 * Registered in setData and unregistered in onDestroy only when non-null.
	 */
	private MyReceiver myReceiver;

	/**
	 * @Description 进入该次界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede InitViews, because every findViewById call there needs this content view.
		setContentView(R.layout.activity_home);
		// Any exception during setup is only printed, so the screen can stay partly initialised
		// instead of closing.
		try {
			// Order matters: InitViews sets instance and builds the popup views that setData and
			// setWorkCardContent use. InitTextBar only sizes the underline that the pager listener
			// later moves.
			InitViews();
			InitViewPager();
			InitTextBar();
			setData();
		    getUpdateInfo();
			//判断是否是第一次进入，是否进入申请加入界面
			if (!FuncUtil.getBuyerStep(instance).equals("3")) {
				LogU.i(TAG, "!!!!!!!!!!!!3333");
				isFirstTimeEnter();
			} else {
				LogU.i(TAG, "=====3333");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description 判断是否是第一次登录，是，则跳转到“申请加入”界面
	 */
	private void isFirstTimeEnter() {
		// Only the exact stored value "notFirstTime" skips the redirect; a missing, empty or
		// different value opens ApplyJoinActivity. HomeActivity is not finished, so it stays
		// beneath.
		String spStr = getSharedPreferences("user_info",MODE_PRIVATE).getString(
				"firstTimeKey", null);
		if (!FuncUtil.isNullOrEmpty(spStr)
				&& spStr.equals("notFirstTime")) {// 不是首次
			LogU.i(TAG, "--x--不是首次进入辣~, 不跳转到apply中");
		} else {// 是第一次,要跳转到apply界面
			LogU.i(TAG, "~~√~~是首次进入辣~, 要跳转到apply中");
			startActivity(new Intent(instance, ApplyJoinActivity.class));
		}
	}

	/**
	 * @Description 获取是否需要进行版本更新
	 */
	private void getUpdateInfo() {
	    // Starts the update check; the listener below is registered afterwards and handles the
	    // reported status.
	    UmengUpdateAgent.update(instance);
	    UmengUpdateAgent.setUpdateOnlyWifi(false);
	    UmengUpdateAgent.setUpdateAutoPopup(true);
	    UmengUpdateAgent.setDownloadListener(null);
	    UmengUpdateAgent.setDialogListener(null);
	    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	        @Override
	        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
	            // Per the case comments, status 0 shows the update dialog, 1 only logs, 3 shows a
	            // timeout toast, and any other status is ignored.
	            switch (updateStatus) {
	            case 0: // has update
	            	UmengUpdateAgent.showUpdateDialog(instance, updateInfo);
	                break;
	            case 1: // has no update
	               LogU.i(TAG, "已是最新版本");
	                break;
	            case 3: // time out
	                FuncUtil.showToast(instance, "连接超时，请稍候重试");
	                break;
	           default:
	        	   break;
	            }
	        }
	    });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogU.i(TAG, "HomeActivity的onNewIntent方法中");
		LogU.i("MyReceiver", "HomeActivity的onNewIntent方法中");
		// The "type" extra selects the reaction; a null or unrecognised value just returns the
		// pager to page 0.
		String typeStr = intent.getStringExtra("type");
		LogU.i("MyReceiver", "___HomeActivity的onNewIntent方法中"+typeStr);
		if (FuncUtil.isNotNullNoTrim(typeStr)
				&& typeStr.equals("newOrder")) {
			// 刷新 待接订单和收到订单列表
			Intent iRefreshOrdersList = new Intent("REFRESH_GOT_ORDERS_LIST");
			// Broadcasts the list-refresh action before switching pages; "newOrder" then shows
			// page 0, the new-order list.
			sendBroadcast(iRefreshOrdersList);
            mPager.setCurrentItem(0);
		} else if (FuncUtil.isNotNullNoTrim(typeStr)
				&& typeStr.equals("receivedOrder")){
			// 刷新 待接订单和收到订单列表
			Intent iRefreshOrdersList = new Intent("REFRESH_GOT_ORDERS_LIST");
			sendBroadcast(iRefreshOrdersList);
			// "receivedOrder" shows page 1, the accepted-order list.
			mPager.setCurrentItem(1);
		} else if (FuncUtil.isNotNullNoTrim(typeStr)
				&& typeStr.equals("MemberInfoUpdate")){//修改了用户信息
			// 刷新 workCard的内容
			setWorkCardContent();
			readSPtoShow();
			popWorkCard.showAsDropDown(line);
		} else {
            mPager.setCurrentItem(0);
		}
	}

	/**
	 * @Description 刷新workCard
	 */
	private void refreshWorkCard() {
		// A new FinalHttp per call; the session id is appended to Consts.refreshWorkCard as the
		// "sessionid" query parameter of a GET request.
		FinalHttp fh = new FinalHttp();
		fh.get(Consts.refreshWorkCard + "?" + "sessionid="
				+ FuncUtil.getSessionID(instance), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				LogU.i(TAG, "刷新工作牌返回的结果为:" + t.toString());
				// The first JSON value is cast to JSONObject; a response that is not an object
				// throws, and the catch below shows the generic error toast.
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// "1" means success, "99" means the session expired and sends the user to
					// LoginActivity, and any other status shows the server's "info" text. A
					// missing key throws JSONException, which lands in the catch.
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res)
							&& res.equals("1")) {
						Map<String, Object> resMap = JsonUtil.getMap(jsonObject
								.getString("data"));
						// Every field is read with get(...).toString(), so one missing key throws
						// NullPointerException and nothing is saved. This callback only stores the
						// data; the card views change when setWorkCardContent and readSPtoShow
						// next run.
						FuncUtil.saveUserInfoRefresh(instance,resMap.get("id").toString(),//id
								resMap.get("isapplyjoin").toString(),//是否申请加入
								resMap.get("smprice").toString(),//价格
								resMap.get("username").toString(),//用户名
								resMap.get("realname").toString(),//真实姓名
								resMap.get("tradenum").toString(),//交易量
                                resMap.get("zonghe").toString(),//权值
								resMap.get("manyidu").toString(),//满意度
								resMap.get("shangmen").toString(),//上门
								resMap.get("shuipin"
										).toString(),//水平
								resMap.get("taidu").toString(),//态度
								resMap.get("avatar").toString(), //头像
								resMap.get("good").toString(),//擅长技能类型
								resMap.get("buyerstep").toString()//认证状态
						);
					} else if (!FuncUtil.isNullOrEmpty(res)
							&& res.equals("99")) {// session过期,需要重新登录
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						// The home screen is finished after LoginActivity starts, so Back from
						// login does not return here.
						startActivity(new Intent(instance, LoginActivity.class));
						finish();
					} else {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
					}
				} catch (Exception e) {
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @Description 设置主界面上的一些数据
	 */
	private void setData() {
		LogU.i(TAG, "___加入状态:__" + FuncUtil.getIsApplyJoin(instance));
		// The session id itself is never logged, only whether it is empty.
		LogU.i(TAG, "___sessionId__" + (FuncUtil.isNullOrEmpty(FuncUtil.getSessionID(instance)) ? "empty" : "set"));
		LogU.i(TAG, "___用户id__" + FuncUtil.getUserID(instance));
		myReceiver = new MyReceiver();
        //动态注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_WORKCARD");
        // Registered during onCreate and paired with unregisterReceiver in onDestroy.
        registerReceiver(myReceiver, filter);
        // Only apply-join status "1" starts DotTimerService; each new onCreate calls startService
        // again. Any other status only shows a toast.
        if (!FuncUtil.getIsApplyJoin(instance).equals("1")) {// 还未完成申请加入流程
			FuncUtil.showToast(instance, "还未完成申请加入");
		} else {
			startService(new Intent(instance, DotTimerService.class));
		}
		LogU.i(TAG, "认证状态为:" + FuncUtil.getBuyerStep(instance));

		// Sets the popup section now so the first opening already shows the right one.
		setWorkCardContent();
	}

	/**
	 * @Description 根据用户认证状态不同，显示不同的WorkCard布局
	 */
	private void setWorkCardContent() {
		// 根据用户认证状态不同，显示不同的WorkCard布局
		if (FuncUtil.getBuyerStep(instance).equals("0")) {// 未申请加入
			llApplyJoinPart01.setVisibility(View.VISIBLE);
			llApplyJoinPart02.setVisibility(View.GONE);
			llApplyJoinPart03.setVisibility(View.GONE);
			llApplyJoinPart04.setVisibility(View.GONE);
		} else if (FuncUtil.getBuyerStep(instance).equals("1")) {// 已经申请加入,待审核
			llApplyJoinPart01.setVisibility(View.GONE);
			llApplyJoinPart02.setVisibility(View.VISIBLE);
			llApplyJoinPart03.setVisibility(View.GONE);
			llApplyJoinPart04.setVisibility(View.GONE);
		} else if (FuncUtil.getBuyerStep(instance).equals("2")) {// 认证失败，需要重新申请加入
			llApplyJoinPart01.setVisibility(View.GONE);
			llApplyJoinPart02.setVisibility(View.GONE);
			llApplyJoinPart03.setVisibility(View.VISIBLE);
			llApplyJoinPart04.setVisibility(View.GONE);
		} else if (FuncUtil.getBuyerStep(instance).equals("3")) {// 认证通过，显示工作卡内容
			llApplyJoinPart01.setVisibility(View.GONE);
			llApplyJoinPart02.setVisibility(View.GONE);
			llApplyJoinPart03.setVisibility(View.GONE);
			llApplyJoinPart04.setVisibility(View.VISIBLE);
		} else {//其他情况,重新加入
			llApplyJoinPart01.setVisibility(View.VISIBLE);
			llApplyJoinPart02.setVisibility(View.GONE);
			llApplyJoinPart03.setVisibility(View.GONE);
			llApplyJoinPart04.setVisibility(View.GONE);
		}
	}

	public void InitViews() {
		// Must come first: initWorkCardPop and everything after it pass instance as the Context.
		instance = this;
		initWorkCardPop(); // 初始化工作卡弹出窗

		line = instance.findViewById(R.id.view_popLine);

		rlMain = (RelativeLayout) findViewById(R.id.rl_home_main);
		// 主页面壁纸设置
		SetBackgroundImage.setBackGround(instance, rlMain);

		btShowCard = (Button) findViewById(R.id.iv_home_workCardInfo);
		btMine = (ImageButton) findViewById(R.id.bt_home_mine);
		btNews = (ImageButton) findViewById(R.id.bt_home_news);
		btCompOrders = (ImageButton) findViewById(R.id.bt_home_completeOrders);

		// 顶部标题标签
		newOrderView = (TextView) findViewById(R.id.tv_home_new_order);
		gotOrderView = (TextView) findViewById(R.id.tv_home_got_order);
		// 添加到对应的显示框上
		newOrderView.setOnClickListener(new txListener(0));
		gotOrderView.setOnClickListener(new txListener(1));
		// 设置默认颜色
		newOrderView.setTextColor(Color.WHITE);
		gotOrderView.setTextColor(0xFF1E262C);

		// 添加listener
		addListeners();
	}

	/**
	 * @Description 初始化工作牌页面
	 */
	private void initWorkCardPop() {
		inflater = instance.getLayoutInflater();
		// Inflated with a null parent; its size comes from the PopupWindow, which is MATCH_PARENT
		// in both directions.
		layout = inflater.inflate(R.layout.pop_workcard, null);
		// 不同布局获取
		llApplyJoinPart01 = (LinearLayout) layout
				.findViewById(R.id.ll_home_wordCard_okPart01);
		llApplyJoinPart02 = (LinearLayout) layout
				.findViewById(R.id.ll_home_wordCard_okPart02);
		llApplyJoinPart03 = (LinearLayout) layout
				.findViewById(R.id.ll_home_wordCard_okPart03);
		llApplyJoinPart04 = (LinearLayout) layout
				.findViewById(R.id.ll_home_wordCard_okPart04);
		// 不同布局中对应的按钮
		btApplyJoin01 = (Button) layout
				.findViewById(R.id.bt_home_wordCard_okPart01_applyJoin);
		btEditInfoApplyJoin02 = (Button) layout
				.findViewById(R.id.bt_home_wordCard_okPart02_changeApplyJoinInfo);
		btReApplyJoin03 = (Button) layout
				.findViewById(R.id.bt_home_wordCard_okPart03_reApplyJoin);
		// 获取ratingBar
		rbManyidu = (RatingBar) layout.findViewById(R.id.rb_workCard_manyidu); // 星级
		rbShangmen = (RatingBar) layout.findViewById(R.id.rb_workCard_shangmen); // 星级
		rbFuwushuiping = (RatingBar) layout
				.findViewById(R.id.rb_workCard_fuwushuiping); // 星级
		rbFuwutaidu = (RatingBar) layout.findViewById(R.id.rb_workCard_fuwutaidu); // 星级
		// 获取textView
		tvRealName = (TextView) layout.findViewById(R.id.tv_workCard_realName);
		tvWorkID = (TextView) layout.findViewById(R.id.tv_workCard_workID);
		tvAuthStatus = (TextView) layout.findViewById(R.id.tv_workCard_authStatus);
		tvSkillType = (TextView) layout.findViewById(R.id.tv_workCard_skillType);
		tvOrderNum = (TextView) layout.findViewById(R.id.tv_workCard_gotOrderNum);

		ivHeader = (RoundImageView) layout
				.findViewById(R.id.iv_workCard_header);
		// 获取SP中数据
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// 默认星级是0
		tvRealName
				.setText(sp.getString("realName", "维修大师")); // 真实姓名
		// 显示获取到的头像
		if (FuncUtil.isNotNullNoTrim(sp.getString("avatar", null))) {
			Picasso.with(instance)
					.load(Consts.baseUrl+sp.getString("avatar",null))
					.into(ivHeader);
		}

		readSPtoShow();// 显示之前刷新获取到的相关数据
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);// 获取焦点
		popWorkCard = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 设置popwindow的 宽，高
		// PopupWindow needs a background drawable on older Android versions before outside touches
		// and the back key can dismiss it.
		popWorkCard.setBackgroundDrawable(new BitmapDrawable());
		popWorkCard.setOutsideTouchable(true);// 设置点击菜单外部时，popwindow消失
		popWorkCard.setFocusable(true);
		popWorkCard.setAnimationStyle(R.style.popwin_anim_style);// 动画效果

		btCloseCard = (ImageView) layout
				.findViewById(R.id.iv_home_workCard_closeCard);
		// 关闭按钮
		btCloseCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only if the popup exists and is currently showing.
				if (popWorkCard != null) {
					if (popWorkCard.isShowing()) {
						popWorkCard.dismiss();
					}
				}
			}
		});
		// 申请加入按钮
		btApplyJoin01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ApplyJoinActivity.class);
				startActivity(intent);
			}
		});
		// 修改申请加入信息
		btEditInfoApplyJoin02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ApplyJoinActivity.class);
				startActivity(intent);
			}
		});
		// 重新申请加入
		btReApplyJoin03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ApplyJoinActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * @Description 将SP中获取到的数据显示在界面上
	 */
	private void readSPtoShow() {
		// Each stored rating is a string parsed as a float: the default "0" gives no stars, and
		// "4.5" gives four and a half.
		rbManyidu.setRating(Float.parseFloat(sp.getString("manyidu",
				"0"))); // 满意度
		rbShangmen.setRating(Float.parseFloat(sp.getString("shangmen",
				"0"))); // 上门积极度
		rbFuwushuiping.setRating(Float.parseFloat(sp.getString("shuipin",
				"0"))); // 服务水平
		rbFuwutaidu.setRating(Float.parseFloat(sp.getString("taidu", "0"))); // 服务态度
		tvWorkID.setText(sp.getString("userID", "0"));
		tvSkillType.setText(sp.getString("good", "技能类型"));
		tvOrderNum.setText(sp.getString("tradeNum", "0"));
		// 显示认证状态：
		if (FuncUtil.getBuyerStep(instance).equals("0")) {
			tvAuthStatus.setText("未申请加入");
		} else if (FuncUtil.getBuyerStep(instance).equals("1")) {
			tvAuthStatus.setText("待审核");
		} else if (FuncUtil.getBuyerStep(instance).equals("2")) {
			tvAuthStatus.setText("认证失败");
		} else if (FuncUtil.getBuyerStep(instance).equals("3")) {
			tvAuthStatus.setText("已认证");
		} else {
			tvAuthStatus.setText("认证状态");
		}
	}

	private void addListeners() {
		// 我的（个人信息界面）
		btMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(instance, MineActivity.class));
			}
		});
		// 新闻界面
		btNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(instance, NewsActivity.class));
			}
		});
		// 已完成订单界面
		btCompOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(instance, CompleteOrdersActivity.class));
			}
		});
		// 查看用户工作牌界面
		btShowCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the section and values from stored data on every click, so data saved
				// by refreshWorkCard appears the next time the card opens.
				setWorkCardContent();
				readSPtoShow();
				popWorkCard.showAsDropDown(line);
			}
		});
	}

	/**
	 * @Description 初始化下划线
	 */
	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.tv_home_cursor);
		// 设置（下划线）矩形块的宽度，通过获取软件界面的宽度得到
		Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		// Two tabs, so each gets half the width: a 1080-pixel screen gives a 540-pixel underline.
		int tabLineLength = dm.widthPixels / 2; // 一条条形占领全屏的一半
		// 获取要设置的属性
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) barText
				.getLayoutParams();
		lp.width = tabLineLength;
		// 设置属性
		barText.setLayoutParams(lp);
	}

	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_home_activity);
		fragmentList = new ArrayList<Fragment>();
		Fragment newOrderFragment = new NewOrderFragment();
		Fragment gotOrderFragment = new GotOrderFragment();
		fragmentList.add(newOrderFragment);
		fragmentList.add(gotOrderFragment);
		// 定义适配器
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		// 设置当前显示标签页为第一页
		mPager.setCurrentItem(0);
		// 页面切换监听（同步移动下划线和标签颜色）
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 监听按键：Home键将任务移到后台，返回键跳转到系统桌面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// true tells the system the key was handled; only keys other than Home and Back fall
		// through to the default behaviour.
		boolean result = true;
		PackageManager pm = getPackageManager();
		// Resolves the default home-screen activity; only the Back branch uses the result.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME), 0);

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			moveTaskToBack(true);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);

		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK lets the launcher start in its own task; any failure to start is swallowed,
		// leaving this screen as it was.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {

		}
	}


	/**
	 * @Description 退出该界面
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != myReceiver) {
			// The null check covers a setup failure in onCreate that happened before setData
			// created the receiver.
			unregisterReceiver(myReceiver);
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		// JPush is told about resume and pause here, in pairs, for this screen.
		JPushInterface.onResume(instance);
		SetBackgroundImage.setBackGround(instance, rlMain);
		// Reloads the name and avatar from sp, picking up values saved while another screen was in
		// front.
		tvRealName.setText(sp.getString("realName", "维修大师")); // 刷新之后修改真实姓名
		if (FuncUtil.isNotNullNoTrim(sp.getString("avatar", null))) {//修改头像
			Picasso.with(instance)
					.load(Consts.baseUrl+sp.getString("avatar", null))
					.into(ivHeader);
		}
	}

	@Override
    protected void onPause() {
		super.onPause();
		JPushInterface.onPause(instance);
	}

	/**
	 * <br>
	 * 功能简述:监听panel内容改变后，标签显示内容也做出同步改变
	 * <p>
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * 页面滑动时调用(position:当前页面；positionOffset:当前页面偏移的百分比；positionOffsetPixels:当前页面偏移的像素位置)
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the underline while dragging. For a forward swipe from page 0 at offset 0.5
			// with a 540-pixel bar, leftMargin becomes 0*540+540*0.5 = 270. For a backward swipe
			// from page 1 with position 0 and offset 0.3, it becomes 1*540-0.7*540 = 162.
			RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText
					.getLayoutParams();
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth()
						* positionOffset);
			} else if (currIndex > position) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - positionOffset)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		/**
		 * <br>
		 * 当新的页面被选中时调用
		 */
		public void onPageSelected(int position) {
			// Stores the new page for onPageScrolled, then swaps the tab colours; position+1 maps
			// pages 0 and 1 to cases 1 and 2.
			currIndex = position;
			switch (position + 1) {
			case 1:
				newOrderView.setTextColor(Color.WHITE);// 设置当前显示的文本白色
				gotOrderView.setTextColor(0xFF1E262C);
				break;
			case 2:
				gotOrderView.setTextColor(Color.WHITE);
				newOrderView.setTextColor(0xFF1E262C);
				break;
			}
		}

		/**
		 * <br>
		 * 当滑动状态改变时调用
		 */
		public void onPageScrollStateChanged(int state) {

		}
	}
	
	/**
	 * 标签点击时切换界面
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;
		public txListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			// Switching the page triggers MyOnPageChangeListener, which moves the underline and
			// recolours the tabs.
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 接收"REFRESH_WORKCARD"类型的intent，进行工作牌的刷新
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registered in setData holds only this action. The refresh itself runs
			// asynchronously through refreshWorkCard.
			if (action.equals("REFRESH_WORKCARD")) {
				refreshWorkCard();
			}
		}
	}
}
