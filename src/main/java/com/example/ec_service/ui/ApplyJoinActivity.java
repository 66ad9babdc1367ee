/*
 * Loads a worker's saved join-application data from the server, lets the user edit it, attach up
 * to five photos and pick skills, then posts everything back. setData fills the form and starts
 * dealImages, whose worker thread downloads saved photos into imgMap and notifies handler, which
 * shows them with Picasso on the UI thread. Photos taken or picked later return through
 * onActivityResult, are routed by clickPicFlag, and also land in imgMap. The submit click checks
 * the fields in a fixed order before submitApplyJoin turns imgMap and the form into request
 * parameters, while MyReceiver can replace the skill choice at any time before that.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.DateTimePickDialogUtil;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.ImageUtil;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NativeUtil;
import com.example.ec_service.utils.ToPng;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All form state lives in fields shared by the click handler, the HTTP callbacks, the receiver,
 * the handler and the download thread, so a change to one slot's key or flag must be made in every
 * one of those places.
 */
public class ApplyJoinActivity extends Activity implements View.OnClickListener {

	private Button btTakePic, btFromPics, btCancel;
	/**
	 * Set to this in initView and used as the Context inside anonymous callbacks, where this would
	 * refer to the callback object instead.
	 */
	private ApplyJoinActivity instance;
	private LoadingDialog loadDialog;

	private TextView btSubmit;

	// 广播相关
	private MyReceiver myReceiver;
	/**
	 * parentSkillTypeID comes from either the server's goodlist or the skill broadcast;
	 * selectItemIDsNow is set only by the broadcast, and submitApplyJoin prefers it over
	 * serverSelectItemIDs, the child IDs parsed from the server.
	 */
	private String parentSkillTypeID,selectItemIDsNow,serverSelectItemIDs;

	/**
	 * Receives the skill choice made on the selection screen, stores its IDs and shows its summary
	 * text; registered in initView and unregistered in onDestroy.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only PASS_SELECTED_ITEMS is added to the filter, so every intent delivered here
			// should match this check.
			if (action.equals(ApplicationData.instance.PASS_SELECTED_ITEMS)) {
				String selectStr = intent.getStringExtra("selectedTypeAndItemsCount");
				parentSkillTypeID = intent.getStringExtra("parentSkillTypeID");
				selectItemIDsNow = intent.getStringExtra("selectedItemsContent");
				LogU.i(TAG, "ApplyJoin广播中得到的:" + selectStr);
				LogU.i(TAG, "ApplyJoin广播中得到的父typeID为:" + parentSkillTypeID);
				LogU.i(TAG, "ApplyJoin广播中得到的遍历选中子ID为:" + selectItemIDsNow);
				LogU.i(TAG, "获取到按钮上的文字:" + tvSkillsSelector.getText());
				// The text shown here is what the submit check later reads to decide whether a
				// skill type was chosen.
				tvSkillsSelector.setText(selectStr);
			}
		}

	}
	
	
	/** 控件们 **/
	// 真实姓名
	private EditText etRealName;

	// 出生日期
	private TextView tvBirthday;

	// 性别
	private ImageView ivGenderSelector;
	/**
	 * Shown until the server returns a birth date, and the starting value every new date picker is
	 * given.
	 */
	private String initBirthTime = "1970年5月20日";
	// 1男，2女
	private int genderNum = 1;

	// 身份证号码
	private EditText etIDNum;

	// 居住地址
	private EditText etAddress;

	// 验证协议
	private TextView tvAgreement;
	
	//擅长技能类型
	private TextView tvSkillsSelector;
	
	// 从业时间
	private EditText etWorkTimes;
	
	//同意该协议的按钮
	private LinearLayout llAgreement;
	/**
	 * onActivityResult has no case for this request code; the chosen skills arrive through
	 * MyReceiver instead.
	 */
	private final int REQUEST_SKILLS = 1234;

	/** 个人照片/身份证三张. **/
	// 头像
	private ImageView ivHeadImage;
	// 身份证正面
	private ImageView ivImage;
	// 身份证反面
	private ImageView ivImageBack;
	
	// 无犯罪记录证明某条
	private ImageView ivPaper;
	//无犯罪记录证明某条
	private ImageView ivPaperMore;
	
	//作为加入的图片上传数据的库
	Map<String,Bitmap> imgMap = new HashMap<String,Bitmap>();
	private String TAG = "ApplyJoinActivity";
	//判断三张照片是否都已选中的bool值
	private boolean boolHead, boolImage, boolBack;
	
	//返回按钮
	private LinearLayout btBack;
	
	/**
	 * Remembers which image slot opened picDialog; -1 means no slot yet. The camera and gallery
	 * results read it again to choose the target view and the imgMap key.
	 */
	private int clickPicFlag = -1;
	/**
	 * Slot flags are only compared with clickPicFlag, so all that matters is that they differ from
	 * each other and from -1.
	 */
	private final int IMAGE_HEAD = 123123;
	private final int IMAGE_IMAGE = 456456;
	private final int IMAGE_BACK = 789789;
	private final int IMAGE_PAPER = 258258;
	private final int IMAGE_PAPER_MORE = 369369;
	/**
	 * Request codes matched in onActivityResult: camera capture and gallery pick.
	 */
	private final int TAKE_PHOTO = 11111;
	private final int TAKE_PIC = 33333;
	
	//照片选择的弹出层.
	private Dialog picDialog;
	
	/**
	 * Any exception during layout inflation or initView is printed and swallowed, leaving the
	 * activity open with only the part set up before the failure.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_apply_join);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any click arrives: it binds every view, registers the receiver, builds
	 * picDialog and only then calls setData, whose reply callback writes into the bound views.
	 */
	private void initView() {
		instance = this;
		// Keeps the keyboard from opening for the first EditText when the screen appears.
		getWindow().setSoftInputMode(  
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// loadingdialog
		loadDialog = new LoadingDialog(instance);
		loadDialog.setText("正在加载，请稍候...");
		
		// Records that this screen has been opened before any network work begins.
		setSPContent();

		// 广播接收器
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.PASS_SELECTED_ITEMS);
		// Registration happens here only, so onDestroy unregisters exactly once.
		registerReceiver(myReceiver, filter);

		/** 绑定控件 **/
		// 真实名字
		etRealName = (EditText) findViewById(R.id.tv_applyJoin_realName);

		// 身份证号码
		etIDNum = (EditText) findViewById(R.id.et_applyJoin_IDNumber);

		// 居住地址
		etAddress = (EditText) findViewById(R.id.et_applyJoin_address);

		// 工作时长
		etWorkTimes = (EditText) findViewById(R.id.et_applyJoin_workTimes);
		
		//擅长技能selector
		tvSkillsSelector = (TextView) findViewById(R.id.tv_applyJoin_skills_selector);

		// 出生时间
		tvBirthday = (TextView) findViewById(R.id.tv_applyJoin_birthday);

		// 验证协议
		tvAgreement = (TextView) findViewById(R.id.tv_applyJoin_agreement);

		// Shows the default date so the field is never empty while the server reply is pending.
		tvBirthday.setText(initBirthTime);
		// 性别选择器
		ivGenderSelector = (ImageView) findViewById(R.id.iv_genderSelector);

		//返回按钮
		btBack = (LinearLayout) findViewById(R.id.ll_applyJoin_back);
		
		//同意按钮
		llAgreement = (LinearLayout) findViewById(R.id.ll_applyJoin_agreement);
		
		/** 个人照片和相关照片 **/
		ivHeadImage = (ImageView) findViewById(R.id.iv_applyJoin_headImage);
		ivImage = (ImageView) findViewById(R.id.iv_applyJoin_image);
		ivImageBack = (ImageView) findViewById(R.id.iv_applyJoin_imageBack);

		ivPaper = (ImageView) findViewById(R.id.iv_applyJoin_paper);
		ivPaperMore = (ImageView) findViewById(R.id.iv_applyJoin_paperMore);
		
		//提交按钮
		btSubmit = (TextView) findViewById(R.id.bt_applyJoin_submit);

		/** 设置下划线效果 **/
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvAgreement.getPaint().setAntiAlias(true);

		
		
		/** 相关事件注册 **/
		// 性别选择器注册
		ivGenderSelector.setOnClickListener(this);
		// 擅长选择器注册
		tvSkillsSelector.setOnClickListener(this);
		// 时间选择器注册
		tvBirthday.setOnClickListener(this);
		//返回按钮
		btBack.setOnClickListener(this);
		// 三张图片.
		ivHeadImage.setOnClickListener(this);
		ivImage.setOnClickListener(this);
		ivImageBack.setOnClickListener(this);

		ivPaper.setOnClickListener(this);
		ivPaperMore.setOnClickListener(this);
		
		//提交按钮
		btSubmit.setOnClickListener(this);
		
		llAgreement.setOnClickListener(this);
		
		// 弹出框
		picDialog = new Dialog(instance);
		// The no-title feature must be requested before setContentView on the dialog, or Android
		// throws.
		picDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置它的ContentView
		picDialog.setContentView(R.layout.pop_camera_dialog);
		// Runs after setContentView because it looks up the three buttons inside the dialog's
		// content.
		initDialogView(picDialog);
		Window dialogWindow = picDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		
		// Wrap-content size plus centre gravity makes the dialog a small centred box rather than a
		// full-width window.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);

		// Called last because its callbacks touch views bound above.
		setData();
	}

	/**
	 * 设置第一次进入该坑的标志
	 * */
	private void setSPContent() {
		// Stores firstTimeKey under user_info; commit writes synchronously, so the value is saved
		// before the method returns.
		SharedPreferences spUserInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = spUserInfo.edit();
		editor.putString("firstTimeKey", "notFirstTime");
		editor.commit();
	}
	
	
	/**
	 * Posts only the session ID and fills the form from the reply: status 1 carries the saved
	 * data, 99 means the session is no longer valid, and any other status shows the server's info
	 * text.
	 */
	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getWorkCardInfo, params , new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
				loadDialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(loadDialog!=null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				LogU.i(TAG, "读取工作牌信息返回的结果t:" + t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String statusStr = jsonObject.getString("status");
					// The status is compared as text, so "1" and "99" must arrive exactly as these
					// strings.
					if (!FuncUtil.isNullOrEmpty(statusStr) && statusStr.equals("1")) {
						Map<String, Object> resMap = JsonUtil.getMap(jsonObject.getString("data"));
						LogU.i(TAG, "resMap的大小为:"+resMap.size());
						// Each get(...).toString() throws NullPointerException when a key is
						// missing, which the catch below turns into the generic data-error toast
						// and leaves later fields unfilled.
						etRealName.setText(resMap.get("realname").toString());
						if(resMap.get("sex").toString().equals("1")){
							ivGenderSelector.setSelected(false);
						}else{
							ivGenderSelector.setSelected(true);
						}
						// Keeps genderNum in step with the selector: sex "1" leaves it unselected
						// giving 1, any other value selects it giving 2.
						genderNum = ivGenderSelector.isSelected() ? 2 : 1;
						if(FuncUtil.isNotNullNoTrim(resMap.get("birth").toString())){
							// Updating initBirthTime makes the date picker open at the server's
							// date instead of the default.
							initBirthTime = resMap.get("birth").toString();
							tvBirthday.setText(resMap.get("birth").toString());
						}
						if(FuncUtil.isNotNullNoTrim(resMap.get("idcard").toString())){
							etIDNum.setText(resMap.get("idcard").toString());
						}
						etAddress.setText(resMap.get("address").toString());
						if(FuncUtil.isNotNullNoTrim(resMap.get("worktime").toString())){
							etWorkTimes.setText(resMap.get("worktime").toString());
						}
						// goodlist holds the parent ID first, then the children, comma separated:
						// "12,3,5" gives parentSkillTypeID "12" and serverSelectItemIDs "3,5".
						// Without a comma indexOf returns -1, substring throws, and the catch
						// shows the data-error toast.
						if(FuncUtil.isNotNullNoTrim(resMap.get("goodlist").toString())){
							tvSkillsSelector.setText(resMap.get("good").toString());
							String skillItems = resMap.get("goodlist").toString();
							parentSkillTypeID = skillItems.substring(0, skillItems.indexOf(","));
							serverSelectItemIDs =  skillItems.substring(skillItems.indexOf(",")+1);
							LogU.i(TAG, "父技能的id为:" + parentSkillTypeID);
							LogU.i(TAG, "子技能的ids为:" + serverSelectItemIDs);
						}
						
						//显示图片
						dealImages(resMap);
						
					} else if (!FuncUtil.isNullOrEmpty(statusStr) && statusStr.equals("99")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						// 跳转到登陆界面
						startActivity(new Intent(instance, LoginActivity.class));
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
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
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The loading dialog is closed on failure too, otherwise it would stay over the
				// form.
				if(loadDialog!=null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
				LogU.i(TAG, "数据获取返回的结果,失败信息t:" + t.toString());
			}
		});
	}
	
	/**
	 * Downloads each non-empty saved image on a new thread, because opening a URL stream on the
	 * main thread throws on Android. Each success sends SAVE_IMG_OK with arg1 as the slot (1 head,
	 * 2 ID front, 3 ID back, 4 paper, 5 paper more) and the full URL as obj; saveImageFromInternet
	 * uses the same slot numbers for its imgMap keys.
	 */
	protected void dealImages(final Map<String, Object> resMap) {
		new Thread(){
			@Override
			public void run() {
				
				try {
					//头像
					if(FuncUtil.isNotNullNoTrim(resMap.get("headimage").toString())){
						// The server value is a relative path prefixed with Consts.baseUrl; the
						// file name is the same one the camera writes for this slot, so a later
						// capture overwrites the downloaded copy.
						if(saveImageFromInternet(Consts.baseUrl+ resMap.get("headimage").toString(),"img_head.jpg",1)){
							Message msg = Message.obtain();
							msg.what =SAVE_IMG_OK;
							msg.arg1 = 1;
							msg.obj =Consts.baseUrl+  resMap.get("headimage").toString();
							handler.sendMessage(msg);
						} 
					}
					
					//身份证正面
					if(FuncUtil.isNotNullNoTrim(resMap.get("image").toString())){
						if(saveImageFromInternet(Consts.baseUrl+ resMap.get("image").toString(),"img_image.jpg",2)){
							LogU.i(TAG, "save成功");
							Message msg = Message.obtain();
							msg.what =SAVE_IMG_OK;
							msg.arg1 = 2;
							msg.obj =Consts.baseUrl+  resMap.get("image").toString();
							handler.sendMessage(msg);
						}else{
							LogU.i(TAG, "save失败");
						}
					}
					
					//身份证反面
					if(FuncUtil.isNotNullNoTrim(resMap.get("imageback").toString())){
						if(saveImageFromInternet(Consts.baseUrl+ resMap.get("imageback").toString(),"img_back.jpg",3)){
							Message msg = Message.obtain();
							msg.what =SAVE_IMG_OK;
							msg.arg1 = 3;
							msg.obj =Consts.baseUrl+  resMap.get("imageback").toString();
							handler.sendMessage(msg);
						} 
					}
					
					//无犯罪记录证明
					if(FuncUtil.isNotNullNoTrim(resMap.get("paper").toString())){
						if(saveImageFromInternet(Consts.baseUrl+ resMap.get("paper").toString(),"img_paper.jpg",4)){
							Message msg = Message.obtain();
							msg.what =SAVE_IMG_OK;
							msg.arg1 = 4;
							msg.obj =Consts.baseUrl+  resMap.get("paper").toString();
							handler.sendMessage(msg);
						} 
					}
					//无犯罪记录证明(第二张)
					if(FuncUtil.isNotNullNoTrim(resMap.get("papermore").toString())){
						if(saveImageFromInternet(Consts.baseUrl+ resMap.get("papermore").toString(),"img_papermore.jpg",5)){
							Message msg = Message.obtain();
							msg.what =SAVE_IMG_OK;
							msg.arg1 = 5;
							msg.obj =Consts.baseUrl+  resMap.get("papermore").toString();
							handler.sendMessage(msg);
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Created in a field initializer, which runs on the main thread, so handleMessage always runs
	 * on the UI thread where views may be touched.
	 */
	private final int SAVE_IMG_OK = 291;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==SAVE_IMG_OK){
				String urlStr = (String) msg.obj;
				// Slots 1 to 3 also set boolHead, boolImage and boolBack, which the submit check
				// requires; slots 4 and 5 are optional and set no flag. Picasso fetches the URL
				// itself rather than using the bitmap already saved in imgMap.
				switch (msg.arg1) {
				case 1:
					//先将背景设为透明，再加载图片
					ivHeadImage.setBackgroundColor(0xFFFFFF);
					Picasso.with(instance).load(urlStr).into(ivHeadImage);
					boolHead = true;
					break;
				case 2:
					//先将背景设为透明，再加载图片
					ivImage.setBackgroundColor(0xFFFFFF);
					Picasso.with(instance).load(urlStr).into(ivImage);
					boolImage = true;
					break;
				case 3:
					//先将背景设为透明，再加载图片
					ivImageBack.setBackgroundColor(0xFFFFFF);
					Picasso.with(instance).load(urlStr).into(ivImageBack);
					boolBack = true;
					break;
				case 4:
					//先将背景设为透明，再加载图片
					ivPaper.setBackgroundColor(0xFFFFFF);
					Picasso.with(instance).load(urlStr).into(ivPaper);
					break;
				case 5:
					//先将背景设为透明，再加载图片
					ivPaperMore.setBackgroundColor(0xFFFFFF);
					Picasso.with(instance).load(urlStr).into(ivPaperMore);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Frees every stored bitmap, including the ones the image views still display, since the
	 * activity is going away; null entries come from a failed dealBitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		for (Bitmap bitmap : imgMap.values()) {
			if(bitmap!=null){
				bitmap.recycle();
			}
		}
		imgMap.clear();
	}

	/**
	 * Handles both the form views and the three picDialog buttons, because initDialogView also
	 * registers this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_applyJoin_back:
			//返回按钮
			finish();
			break;
		
		case R.id.bt_applyJoin_submit:
			//提交按钮
			if (!FuncUtil.isNullOrEmpty(etRealName)) {
				if (!FuncUtil.isNullOrEmpty(etIDNum)) {
					if(FuncUtil.isIDCard(etIDNum.getText().toString().trim())){
						if (!FuncUtil.isNullOrEmpty(etAddress)) {
							if (!FuncUtil.isNullOrEmpty(tvSkillsSelector.getText().toString().trim())) {
								if (!FuncUtil.isNullOrEmpty(etWorkTimes)) {
									// Only the head and both ID photos are required; the two paper
									// photos may be absent from imgMap and are simply not sent.
									if (boolHead&&boolImage&&boolBack) {
										//提交数据~
										if (loadDialog != null && !loadDialog.isShowing()) {
											loadDialog.setText("正在提交，请稍后...");
											loadDialog.show();
										}
										submitApplyJoin();
									} else {
										FuncUtil.showToast(instance, "请上传三张身份证信息！");
									}
								} else {
									FuncUtil.showToast(instance, "请填写从业时间！");
								}
							} else {
								FuncUtil.showToast(instance, "请选择擅长类型！");
							}
						} else {
							FuncUtil.showToast(instance, "请输入居住地址！");
						}
					}else{
						FuncUtil.showToast(instance, "请检查身份证格式是否正确！");
					}
				} else {
					FuncUtil.showToast(instance, "请输入身份证号码！");
				}
			
			} else {
				FuncUtil.showToast(instance, "请输入真实姓名！");
			}
			break;

		case R.id.ll_applyJoin_agreement:
			startActivity(new Intent(instance,AgreementActivity.class));
			break;
		case R.id.iv_genderSelector:
			//性别
			if (genderNum == 1) {
				genderNum = 2;
				ivGenderSelector.setSelected(true);
			} else {
				genderNum = 1;
				ivGenderSelector.setSelected(false);
			}
			break;

		case R.id.tv_applyJoin_birthday:
			// 日期弹出框
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(instance, initBirthTime);
			dateTimePicKDialog.dateTimePicKDialog(tvBirthday);
			break;

		case R.id.iv_applyJoin_headImage:
			// 头像提交
			clickPicFlag = IMAGE_HEAD;
			showMyDialog();
			break;

		case R.id.iv_applyJoin_image:
			// 正面照提交
			clickPicFlag = IMAGE_IMAGE;
			showMyDialog();
			break;
		case R.id.iv_applyJoin_imageBack:
			// 反面照提交
			clickPicFlag = IMAGE_BACK;
			showMyDialog();
			break;
		case R.id.tv_applyJoin_skills_selector:
			// 擅长
			startActivityForResult(new Intent(instance,SkillTypesActivity.class),REQUEST_SKILLS);
			break;
		case R.id.iv_applyJoin_paperMore:
			// 一页满
			clickPicFlag = IMAGE_PAPER_MORE;
			showMyDialog();
			break;
		case R.id.iv_applyJoin_paper:
			// 一页空
			clickPicFlag = IMAGE_PAPER;
			showMyDialog();
			break;
		/** picDialog事件 **/
		case R.id.bt_pop_camera_dialog_takePic:
			// Each slot has its own fixed file at the external storage root, which the camera
			// fills and onActivityResult reads back by the same name. The dialog is dismissed only
			// when a slot matched; with clickPicFlag still -1 it stays open.
			if (clickPicFlag == IMAGE_HEAD) {
				Intent intentTakePic1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentTakePic1.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "img_head.jpg")));
				startActivityForResult(intentTakePic1, TAKE_PHOTO);
				picDialog.dismiss();
			} else if (clickPicFlag == IMAGE_IMAGE) {
				Intent intentTakePic2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentTakePic2.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "img_image.jpg")));
				startActivityForResult(intentTakePic2, TAKE_PHOTO);
				picDialog.dismiss();
			} else if (clickPicFlag == IMAGE_BACK) {
				Intent intentTakePic3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentTakePic3.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "img_back.jpg")));
				startActivityForResult(intentTakePic3, TAKE_PHOTO);
				picDialog.dismiss();
			} else if (clickPicFlag == IMAGE_PAPER) {
				Intent intentTakePic4 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentTakePic4.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "img_paper.jpg")));
				startActivityForResult(intentTakePic4, TAKE_PHOTO);
				picDialog.dismiss();
			} else if (clickPicFlag == IMAGE_PAPER_MORE) {
				Intent intentTakePic5 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentTakePic5.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "img_papermore.jpg")));
				startActivityForResult(intentTakePic5, TAKE_PHOTO);
				picDialog.dismiss();
			}

			break;

		case R.id.bt_pop_camera_dialog_fromPics:
			// The gallery result does not carry the slot either; it relies on clickPicFlag still
			// holding it. The dialog closes whether or not a slot was set.
			if (clickPicFlag == IMAGE_HEAD || clickPicFlag == IMAGE_IMAGE || clickPicFlag == IMAGE_BACK
					|| clickPicFlag == IMAGE_PAPER
					|| clickPicFlag == IMAGE_PAPER_MORE) {
				Intent intentFromPics = new Intent(Intent.ACTION_PICK, null);
				intentFromPics.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentFromPics, TAKE_PIC);
			}
			picDialog.dismiss();
			break;
		case R.id.bt_pop_camera_dialog_cancel:
			
			picDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	//提交按钮所点击的事件
	private void submitApplyJoin() {
		btSubmit.setClickable(false);
		//提交时候的params
		AjaxParams params = new AjaxParams();
		try {
			Set<String> keys = imgMap.keySet();
			Iterator<String> iter = keys.iterator();
			LogU.i(TAG, "keys的长度为:"+keys.size());
			ArrayList<String> itList = new ArrayList<String>();
			// Copies the key set into a list so matched keys can be removed as they are sent.
			for (int i = 0; i < keys.size(); i++) {
				//将所有key放入list
				itList.add(iter.next());
			}
			
			// Each pass sends the first key still in itList in a fixed order and removes it, so
			// keys.size() passes send every stored slot once: with head and paper stored, pass one
			// sends headimage and pass two sends paper. A FileNotFoundException from ToPng.toPng
			// skips the remaining images, but the text fields are still posted.
			for (int i = 0; i < keys.size(); i++) {
				if(itList.contains("image_head")){
					LogU.i(TAG, "-----------image_head");
					params.put("imglist[headimage]", ToPng.toPng(imgMap.get("image_head")));
					itList.remove("image_head");
				}else if(itList.contains("image_image")){
					LogU.i(TAG, "-----------image_image");
					params.put("imglist[image]", ToPng.toPng(imgMap.get("image_image")));
					itList.remove("image_image");
				}else if(itList.contains("image_back")){
					LogU.i(TAG, "-----------image_back");
					params.put("imglist[imageback]", ToPng.toPng(imgMap.get("image_back")));
					itList.remove("image_back");
				}else if(itList.contains("image_paper")){
					LogU.i(TAG, "-----------image_paper");
					params.put("imglist[paper]", ToPng.toPng(imgMap.get("image_paper")));
					itList.remove("image_paper");
				}else if(itList.contains("image_paper_more")){
					LogU.i(TAG, "-----------image_paper_more");
					params.put("imglist[papermore]", ToPng.toPng(imgMap.get("image_paper_more")));
					itList.remove("image_paper_more");
				}else{
					LogU.i(TAG, "-----------set的key匹配出错~");
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		//客户端标识
		params.put("client","1");
		//真实名字
		params.put("realname", FuncUtil.getTextET(etRealName));
		//性别
		params.put("sex", String.valueOf(genderNum));
		//生日
		params.put("birth", FuncUtil.getTextTV(tvBirthday));
		//身份证
		params.put("idcard", FuncUtil.getTextET(etIDNum));
		//地址
		params.put("address", FuncUtil.getTextET(etAddress));
		//擅长类型good[]
		if(FuncUtil.isNotNullNoTrim(selectItemIDsNow)){
			//去掉首尾字符
			String itemIDsStr = selectItemIDsNow.substring(1, selectItemIDsNow.length()-1);
			LogU.i(TAG,"-------itemIDsStr的数据为:"+itemIDsStr );
			String[] strArr = itemIDsStr.split(",");
			LogU.i(TAG, "所截长度为:"+strArr.length);
			params.put("good[0]", parentSkillTypeID);
			for (int i = 0; i < strArr.length; i++) {
				params.put("good["+(i+1)+"]", strArr[i]);
				LogU.i(TAG, "__good["+(i+1)+"]:"+strArr[i]);
			}
		}else{
			//itemIDsStr的数据
			String itemIDsStr = serverSelectItemIDs;
			LogU.i(TAG,"-------itemIDsStr的数据为:"+itemIDsStr );
			String[] strArr = itemIDsStr.split(",");
			LogU.i(TAG, "所截长度为:"+strArr.length);
			for (int i = 0; i < strArr.length; i++) {
				params.put("good["+(i+1)+"]", strArr[i]);
				LogU.i(TAG, "__good["+(i+1)+"]:"+strArr[i]);
			}
			params.put("good[0]", parentSkillTypeID);
		}
		//从业时间
		params.put("worktime", FuncUtil.getTextET(etWorkTimes));
		//获取sessionid
		params.put("sessionid", FuncUtil.getSessionID(instance));
		LogU.i(TAG, "__good[0]:"+parentSkillTypeID);
		
		FinalHttp http = new FinalHttp();
		http.post(Consts.applyJoin, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				// Re-enables the button and closes the dialog before parsing, so both are restored
				// even if the reply cannot be read.
				btSubmit.setClickable(true);
				if(loadDialog!=null&&loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				//成功 回调.
				LogU.i(TAG, "提交返回的结果t:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String status = jsonObject.getString("status");
					// On success the REFRESH_DATA broadcast tells other registered screens to
					// reload before this one closes; status 99 also closes MineActivity and
					// HomeActivity before going to login.
					if (FuncUtil.isNotNullNoTrim(status) && status.equals("1")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						//发送广播
						Intent intent = new Intent(ApplicationData.instance.REFRESH_DATA);
						sendBroadcast(intent);
						finish();
					} else if (FuncUtil.isNotNullNoTrim(status) && status.equals("99")) {
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						// 跳转到登陆界面
						startActivity(new Intent(instance, LoginActivity.class));
						if (MineActivity.instance != null) {
							MineActivity.instance.finish();
						}
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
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
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				btSubmit.setClickable(true);
				if(loadDialog!=null&&loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，提交失败！");
			}
		});
	}

	/**
	 * Both branches depend on clickPicFlag still holding the slot chosen before the camera or
	 * gallery was launched; with -1 the camera branch does nothing and the gallery branch shows an
	 * error toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 跳转照相
		case TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				if (clickPicFlag == IMAGE_HEAD) {
					// Reads back the file the camera was told to write for this slot.
					File filePath = new File(Environment.getExternalStorageDirectory() + "/img_head.jpg");
					filePath.getParentFile().mkdirs();

					Bitmap bitmap = ImageUtil.getBitmap(filePath.toString());
					// dealBitmap returns null if any step fails, and that null is still shown,
					// stored in imgMap and counted toward the required photos.
					bitmap = dealBitmap(filePath.toString(), bitmap, "img_head.jpg");
					ivHeadImage.setBackgroundColor(0xFFFFFF);
					ivHeadImage.setImageBitmap(bitmap);
					// 将照片按照"image_head"放进MAP
					imgMap.put("image_head", bitmap);
					boolHead = true;
				} else if (clickPicFlag == IMAGE_IMAGE) {
					File filePath = new File(Environment.getExternalStorageDirectory() + "/img_image.jpg");

					Bitmap bitmap = ImageUtil.getBitmap(filePath.toString());
					bitmap = dealBitmap(filePath.toString(), bitmap, "img_image.jpg");
					ivImage.setBackgroundColor(0xFFFFFF);
					ivImage.setImageBitmap(bitmap);
					// 将照片按照"image_image"放进MAP
					imgMap.put("image_image", bitmap);
					
					boolImage = true;
				} else if (clickPicFlag == IMAGE_BACK) {
					File filePath = new File(Environment.getExternalStorageDirectory() + "/img_back.jpg");

					Bitmap bitmap = ImageUtil.getBitmap(filePath.toString());
					bitmap = dealBitmap(filePath.toString(), bitmap, "img_back.jpg");
					ivImageBack.setBackgroundColor(0xFFFFFF);
					ivImageBack.setImageBitmap(bitmap);
					// 将照片按照"image_back"放进MAP
					imgMap.put("image_back", bitmap);
					boolBack = true;
				} else if (clickPicFlag == IMAGE_PAPER) {
					File filePath = new File(Environment.getExternalStorageDirectory() + "/img_paper.jpg");

					Bitmap bitmap = ImageUtil.getBitmap(filePath.toString());
					bitmap = dealBitmap(filePath.toString(), bitmap, "img_paper.jpg");
					ivPaper.setBackgroundColor(0xFFFFFF);
					ivPaper.setImageBitmap(bitmap);
					// 将照片按照"image_paper"放进MAP
					imgMap.put("image_paper", bitmap);
				} else if (clickPicFlag == IMAGE_PAPER_MORE) {
					File filePath = new File(Environment.getExternalStorageDirectory() + "/img_papermore.jpg");

					Bitmap bitmap = ImageUtil.getBitmap(filePath.toString());
					bitmap = dealBitmap(filePath.toString(), bitmap, "img_papermore.jpg");
					ivPaperMore.setBackgroundColor(0xFFFFFF);
					ivPaperMore.setImageBitmap(bitmap);
					// 将照片按照"image_paper_more"放进MAP
					imgMap.put("image_paper_more", bitmap);
				}

			}
			break;
		// 从相册选取照片
		case TAKE_PIC:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					try {
						// The picked URI is turned into a file path and decoded; a null bitmap is
						// skipped without any message.
						Bitmap photo = ImageUtil.getBitmap(ImageUtil.GetPathFromUri(instance, originalUri));
						if (photo != null) {
							// Gallery photos are only reduced in memory; unlike camera photos, no
							// file is written.
							photo = compressImageByQuality(photo);
							if (clickPicFlag == IMAGE_HEAD) {
								// 将照片按照"image_head"放进MAP
								imgMap.put("image_head", photo);
								ivHeadImage.setBackgroundColor(0xFFFFFF);
								ivHeadImage.setImageBitmap(photo);
								boolHead = true;
							} else if (clickPicFlag == IMAGE_IMAGE) {
								// 将照片按照"image_image"放进MAP
								imgMap.put("image_image", photo);
								ivImage.setBackgroundColor(0xFFFFFF);
								ivImage.setImageBitmap(photo);
								boolImage = true;
							} else if (clickPicFlag == IMAGE_BACK) {
								// 将照片按照"image_back"放进MAP
								imgMap.put("image_back", photo);
								ivImageBack.setBackgroundColor(0xFFFFFF);
								ivImageBack.setImageBitmap(photo);
								boolBack = true;
							} else if (clickPicFlag == IMAGE_PAPER) {
								// 将照片按照"image_paper"放进MAP
								imgMap.put("image_paper", photo);
								ivPaper.setBackgroundColor(0xFFFFFF);
								ivPaper.setImageBitmap(photo);
							} else if (clickPicFlag == IMAGE_PAPER_MORE) {
								// 将照片按照"image_paper_more"放进MAP
								imgMap.put("image_paper_more", photo);
								ivPaperMore.setBackgroundColor(0xFFFFFF);
								ivPaperMore.setImageBitmap(photo);
							} else {
								FuncUtil.showToast(instance, "匹配出错...");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					FuncUtil.showToast(instance, "未选择任何图片");
				}
			}
			break;
			
		default:
			break;
		}
		// Called after the switch so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*** 从网络上获取图片，转成bit放入map **/
	private boolean saveImageFromInternet(String picURL,String imgName,int imageSlot) {
		InputStream is = null;
		BufferedOutputStream bos = null;
		try {
			URL url = new URL(picURL);
			is = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);

			File dirFile = new File(Environment.getExternalStorageDirectory().toString());
			if (!dirFile.exists()) {
				// 不存在则创建
				dirFile.mkdir();
			}
			File myCaptureFile = new File(Environment.getExternalStorageDirectory(), imgName);
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// Slot numbers map to the same keys the camera and gallery paths use, so a downloaded
			// photo is replaced by a newer pick for the same slot.
			switch (imageSlot) {
			case 1:
				// 将照片按照"image_head"放进MAP
				imgMap.put("image_head", bitmap);
				break;
			case 2:
				// 将照片按照"image_image"放进MAP
				imgMap.put("image_image", bitmap);
				break;
			case 3:
				// 将照片按照"image_back"放进MAP
				imgMap.put("image_back", bitmap);
				break;
			case 4:
				// 将照片按照"image_paper"放进MAP
				imgMap.put("image_paper", bitmap);
				break;
			case 5:
				// 将照片按照"image_paper_more"放进MAP
				imgMap.put("image_paper_more", bitmap);
				break;
			default:
				break;
			}

			
			bos.flush();
			bos.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (bos != null) {
					bos.close();
				}
				if (is != null) {
					is.close();
				}
				return false;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return false;
	}

	
	private void showMyDialog() {
		picDialog.show();
	}

	// 将xml中控件提取成员变量，注册按钮事件，重写了onClick事件
	private void initDialogView(Dialog myDialog) {
		btTakePic = (Button) myDialog.findViewById(R.id.bt_pop_camera_dialog_takePic);
		btFromPics = (Button) myDialog.findViewById(R.id.bt_pop_camera_dialog_fromPics);
		btCancel = (Button) myDialog.findViewById(R.id.bt_pop_camera_dialog_cancel);
		btTakePic.setOnClickListener(this);
		btFromPics.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}


	
	
	/** 照片压缩和保存修正图 **/
	private Bitmap dealBitmap(String urlStr, Bitmap editBitmap, String imgFileName) {
		Bitmap myBit = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(urlStr);
			int quality = 50;
			editBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
			fileOutputStream.close();

			File jpegTrueFile = new File(Environment.getExternalStorageDirectory().toString(), imgFileName);
			NativeUtil.compressBitmap(editBitmap, quality, jpegTrueFile.getAbsolutePath(), true);
			myBit = BitmapFactory.decodeFile(jpegTrueFile.toString());
			myBit = compressImageByQuality(myBit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myBit;
	}

	/*** 按质量压缩图片 **/
	private Bitmap compressImageByQuality(Bitmap image) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int options = 100;
			image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			LogU.i(TAG, "传进来的图片的大小为:" + baos.toByteArray().length);
			// Integer division means the size must reach 201 KB before another pass runs. If
			// quality would go below 0, compress throws IllegalArgumentException and the catch
			// returns the original image unchanged.
			while (baos.toByteArray().length / 1024 > 200) {
				LogU.i(TAG, "while循环中~" + options);
				baos.reset();
				options -= 10;
				boolean comFlag = image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				LogU.i(TAG, "是否压缩成功:" + comFlag);
			}
			LogU.i(TAG, "压缩后的图片的大小为:" + baos.toByteArray().length);
			// Decodes the last encoding, so the returned bitmap carries that quality's JPEG loss
			// and is not the object passed in.
			return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
}
