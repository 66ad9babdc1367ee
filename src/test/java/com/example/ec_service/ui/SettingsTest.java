package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;
import com.example.ec_service.service.NotificationService;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class SettingsTest extends AppTest
{
	static int background(View v)
	{
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void soundSwitchTogglesWithItsToast()
	{
		SettingActivity s = open(SettingActivity.class);
		clickAndWait(s, R.id.iv_setting_soundSetting, "提示音");
		assertTrue(s.findViewById(R.id.iv_setting_soundSetting).isSelected());
		clickAndWait(s, R.id.iv_setting_soundSetting, "取消提示音");
		assertFalse(s.findViewById(R.id.iv_setting_soundSetting).isSelected());
	}

	@Test
	public void notificationSwitchShowsAndRemovesTheNotificationAndIsRemembered()
	{
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		boolean[] shown = {true, false};
		for (boolean show : shown)
		{
			SettingActivity s = open(SettingActivity.class);
			assertEquals(!show, s.findViewById(R.id.iv_setting_toolbarSetting).isSelected());
			click(s, R.id.iv_setting_toolbarSetting);
			Intent command = shadowOf(s).getNextStartedService();
			assertEquals(NotificationService.class.getName(), command.getComponent().getClassName());
			Robolectric.buildService(NotificationService.class, command).create().startCommand(0, 1);
			if (show)
				assertEquals(R.layout.notify_layout, notes.getNotification(Consts.NOTIFY_NEWS_ID).contentView.getLayoutId());
			else
				assertNull(notes.getNotification(Consts.NOTIFY_NEWS_ID));
		}
		assertFalse(open(SettingActivity.class).findViewById(R.id.iv_setting_toolbarSetting).isSelected());
	}

	@Test
	public void logoutAsksClearsTheSavedLoginAndOpensAnEmptyLogin()
	{
		signIn("13800000061", "123456");
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.bt_setting_logout);
		dialogClick(R.id.bt_pop_logout_dialog_cancelLogout);
		assertFalse(s.isFinishing());
		click(s, R.id.bt_setting_logout);
		dialogClick(R.id.bt_pop_logout_dialog_sureLogout);
		assertTrue(s.isFinishing());
		assertNull(FuncUtil.getSessionID(s));
		LoginActivity login = open(LoginActivity.class, started(s));
		assertEquals("", text(login, R.id.et_login_phonenumber));
		assertEquals("", text(login, R.id.et_login_password));
	}

	@Test
	public void builtInPictureBecomesTheBackgroundOfHomeAndThePicturesScreen()
	{
		signIn("13800000061", "123456");
		BgSettingActivity bg = open(BgSettingActivity.class);
		click(bg, R.id.rl_bgSetting_selectPic);
		BGPicsActivity pics = open(BGPicsActivity.class, started(bg));
		assertEquals(R.drawable.bg01, background(pics.findViewById(R.id.ll_bgPics_main)));
		click(pics, R.id.iv_bgPics_pic02);
		assertEquals(R.drawable.bg02, background(pics.findViewById(R.id.ll_bgPics_main)));
		HomeActivity home = open(HomeActivity.class);
		assertEquals(R.drawable.bg02, background(home.findViewById(R.id.rl_home_main)));
		click(pics, R.id.ll_bgPics_back);
		assertTrue(pics.isFinishing());
	}

	@Test
	public void cameraOrGalleryPictureIsCroppedAndBecomesTheBackground()
	{
		signIn("13800000061", "123456");
		BgSettingActivity bg = open(BgSettingActivity.class);
		Robolectric.setupContentProvider(Media.class, "media");
		File photo = new File(Environment.getExternalStorageDirectory(), "home_bg.jpg");
		click(bg, R.id.rl_bgSetting_takePhoto);
		Intent camera = started(bg);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(bg).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(photo), crop(bg).getData());

		click(bg, R.id.rl_bgSetting_fromPics);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(bg).receiveResult(started(bg), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = crop(bg);
		assertEquals(picked, crop.getData());
		shadowOf(bg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));
		assertEquals("bg4", bg.getSharedPreferences("background", Context.MODE_PRIVATE).getString("bg", null));
		assertTrue(photo.length() > 0);
		HomeActivity home = open(HomeActivity.class);
		assertEquals(350, ((BitmapDrawable) home.findViewById(R.id.rl_home_main).getBackground()).getBitmap().getWidth());
		// a crop that hands back no picture (no extras, or no bitmap among them) keeps the saved one
		long saved = photo.length();
		for (Intent result : new Intent[] {new Intent().setData(picked), new Intent().putExtra("crop", "true")})
		{
			click(bg, R.id.rl_bgSetting_fromPics);
			shadowOf(bg).receiveResult(started(bg), Activity.RESULT_OK, new Intent().setData(picked));
			shadowOf(bg).receiveResult(crop(bg), Activity.RESULT_OK, result);
			assertEquals(saved, photo.length());
		}
	}

	static Intent crop(Activity a)
	{
		Intent crop = started(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getBooleanExtra("return-data", false));
		return crop;
	}

	@Test
	public void serviceNoticeOpensTheFourRulesScreensEachWithItsBackButton()
	{
		ServiceNoticeActivity notice = open(ServiceNoticeActivity.class);
		Object[][] screens = {{R.id.rl_serviceNotice_about, AboutRulesActivity.class, R.id.rl_aboutRules_back},
				{R.id.rl_serviceNotice_oprateStep, OprateStepActivity.class, R.id.rl_oprateStep_back},
				{R.id.rl_serviceNotice_languageRules, LanguageRulesActivity.class, R.id.rl_languageRules_back},
				{R.id.rl_serviceNotice_manageRules, ManageRulesActivity.class, R.id.rl_manageRules_back}};
		for (Object[] s : screens)
		{
			click(notice, (Integer) s[0]);
			@SuppressWarnings("unchecked")
			Activity rules = open((Class<Activity>) s[1], started(notice));
			click(rules, (Integer) s[2]);
			assertTrue(rules.isFinishing());
		}
		click(notice, R.id.ll_serviceNotice_back);
		assertTrue(notice.isFinishing());
	}
}
