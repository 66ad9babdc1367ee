/*
 * Shows the settings screen and routes its taps: the back row closes it, the background row opens
 * BgSettingActivity, two image toggles flip their selected state, and the logout button opens a
 * confirm dialog. The notification toggle is the only setting kept across launches. initView reads
 * the "isShow" string from the "showNotification" preferences to set the toggle, and
 * sendMsgToService writes it back before starting NotificationService with a command. Confirming
 * logout finishes HomeActivity and MineActivity through their static instance fields, calls
 * FuncUtil.setSPtoNULL, closes this screen and opens LoginActivity.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.ec_service.R;
import com.example.ec_service.service.NotificationService;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

public class SettingActivity extends Activity implements OnClickListener {

	private LinearLayout btBack;
	private RelativeLayout rlBgSetting;
	private ImageView ivSoundSetting;
	private ImageView ivToolbarSetting;
	private Button btLogout;
	private Button btSureLogout;
	private Button btCancelLogout;
	private Dialog dialog;
	private SharedPreferences spShowNotifi;
	/**
	 * Serves as the Context for toasts, intents and the dialog; it is assigned in initView, so it
	 * is null until initView has run.
	 */
	private SettingActivity instance;
	/**
	 * Mirrors the toolbar toggle after each tap and is passed on as isStart; it starts false and
	 * is not read back from preferences.
	 */
	private boolean mStart=false;
	private String TAG="SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	/**
	 * Must run after setContentView, because every findViewById here searches the activity_setting
	 * layout.
	 */
	private void initView() {
		instance=SettingActivity.this;
		spShowNotifi=getSharedPreferences("showNotification", MODE_PRIVATE);
		String isShow=spShowNotifi.getString("isShow",null);
		rlBgSetting=(RelativeLayout) findViewById(R.id.rl_setting_bgSetting);
		btBack=(LinearLayout) findViewById(R.id.ll_setting_back);
		ivSoundSetting=(ImageView) findViewById(R.id.iv_setting_soundSetting);
		ivToolbarSetting=(ImageView) findViewById(R.id.iv_setting_toolbarSetting);
		btLogout=(Button) findViewById(R.id.bt_setting_logout);
		// The toggle is selected only when the stored value is exactly "showInNotification"; a
		// missing key (null default) or "notShowInNotification" leaves it unselected.
		if(FuncUtil.isNotNullNoTrim(isShow) && isShow.equals("showInNotification")){
			ivToolbarSetting.setSelected(true);
		}else{
			ivToolbarSetting.setSelected(false);
		}
		btBack.setOnClickListener(this);
		rlBgSetting.setOnClickListener(this);
		ivSoundSetting.setOnClickListener(this);
		ivToolbarSetting.setOnClickListener(this);
		btLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_back:
			this.finish();
			break;
		case R.id.rl_setting_bgSetting:
			startActivity(new Intent(instance,BgSettingActivity.class));
			break;
		case R.id.iv_setting_soundSetting:
			// Only the view's selected state and a toast change here; the sound toggle writes no
			// preference.
			if(ivSoundSetting.isSelected()){
				FuncUtil.showToast(instance, "取消提示音");
				ivSoundSetting.setSelected(false);
				
			}else{
				FuncUtil.showToast(instance, "提示音");
				ivSoundSetting.setSelected(true);
			}
			break;
		case R.id.iv_setting_toolbarSetting:
			// The view's selected state drives this toggle: turning it on sends
			// "show_notification" with true, and turning it off sends "remove_notification" with
			// false.
			if(ivToolbarSetting.isSelected()){
				ivToolbarSetting.setSelected(false);
				mStart=false;
				sendMsgToService("remove_notification",mStart);
			}else{
				ivToolbarSetting.setSelected(true);
				mStart=true;
				sendMsgToService("show_notification",mStart);
			}
			break;
		case R.id.bt_setting_logout:
			showMyDialog();
			break;
		}
	}
	
	/**
	 * commit writes synchronously, so the stored flag already matches the toggle when the service
	 * receives the command, and the next initView reads the same value.
	 */
	private void sendMsgToService(String cmd,boolean isStart){
		SharedPreferences.Editor editor=spShowNotifi.edit();
		if(isStart){
			editor.putString("isShow", "showInNotification");
		}else{
			editor.putString("isShow", "notShowInNotification");
		}
		editor.commit();
		// The service receives action "action_notification_control", the command under "cmd_key"
		// and the boolean under "time_key".
		Intent intent = new Intent(this, NotificationService.class);
		intent.setAction("action_notification_control");
		intent.putExtra("cmd_key", cmd);
		intent.putExtra("time_key",isStart);
		startService(intent);
	}

	/**
	 * Builds a new Dialog on every tap and keeps only the latest one in the dialog field.
	 */
	private void showMyDialog() {
		dialog = new Dialog(instance);
		// Android requires requestWindowFeature before setContentView, otherwise it throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_logout_dialog);
		// Must follow setContentView, since the dialog's findViewById searches pop_logout_dialog.
		initView(dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// With WRAP_CONTENT and CENTER gravity, the dialog window sizes to its layout and sits in
		// the middle of the screen.
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Overloads the no-argument initView. The final parameter shadows the dialog field and is
	 * captured by both listeners.
	 */
	private void initView(final Dialog dialog) {
		btSureLogout = (Button) dialog.findViewById(R.id.bt_pop_logout_dialog_sureLogout);
		btCancelLogout = (Button) dialog.findViewById(R.id.bt_pop_logout_dialog_cancelLogout);
		btSureLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first keeps the dialog window from outliving the activity that
				// finish() closes below.
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				// 注销操作,清空数据,跳转到登录界面
				if (HomeActivity.instance != null) {
					HomeActivity.instance.finish();
				}
				if (MineActivity.instance != null) {
					MineActivity.instance.finish();
				}
				FuncUtil.setSPtoNULL(instance);
				// Logs the session id read back after clearing, to show what remains stored.
				LogU.i(TAG, "清空后的sessionid为:"+FuncUtil.getSessionID(instance));
				finish();
				startActivity(new Intent(instance,LoginActivity.class));
			}
		});
		btCancelLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

}
