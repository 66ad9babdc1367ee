/*
 * Drives the worker's profile screens through Robolectric and checks both what they show and what
 * reaches the server. The avatar is changed by camera and then by gallery pick. Each picture
 * request is answered with answer, in the order the activity started them, and the cropped bitmap
 * ends up uploaded, saved in preferences and served back as a PNG. The nickname, password and
 * phone forms are run through each local refusal toast, then a server refusal, before a valid
 * change that the test confirms in the user row. Most tests call mine or signIn first, so the
 * session exists before any screen is opened.
 */
package com.example.ec_service.ui;

import static com.example.ec_service.ui.MineTest.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** My info (avatar, nickname, password) and the screens nothing opens: points, service numbers, phone, skill. */
public class MyInfoTest extends AppTest
{
	/** Answers the picture screen that the activity started last, checking what it asked for. */
	static IntentForResult answer(Activity a, String action, int code, Intent result)
	{
		// Takes the next pending for-result request, so successive calls must follow the order in
		// which the activity started its camera, pick and crop requests.
		IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, f.intent.getAction());
		assertEquals(code, f.requestCode);
		// Delivers RESULT_OK under the request code recorded in f. The camera step passes a null
		// result, yet the crop that follows still targets a head.jpg file, so the photo travels
		// through that file rather than through the result intent.
		shadowOf(a).receiveResult(f.intent, Activity.RESULT_OK, result);
		return f;
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndServed() throws Exception
	{
		// Registers Media for MediaStore.AUTHORITY so content URIs under that authority, like the
		// picked one below, resolve to a provider inside the test.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// MineActivity is opened first and kept, so the test can later see its header picture
		// change on a screen that was already open.
		MineActivity m = mine("1502");
		MyInfoActivity a = open(MyInfoActivity.class);
		// Waiting for the nickname shows the profile request has returned before the header row is
		// clicked.
		waitFor(() -> text(a, R.id.tv_myInfo_nickName).length() > 0);
		click(a, R.id.rl_my_info_changeHeader);
		dialogClick(R.id.bt_pop_camera_dialog_takePic);
		// Camera is request code 2 and crop is code 3.
		answer(a, MediaStore.ACTION_IMAGE_CAPTURE, 2, null);
		IntentForResult crop = answer(a, "com.android.camera.action.CROP", 3, null);
		assertTrue(crop.intent.getData().getPath().endsWith("/head.jpg"));

		// First gallery round: the crop is answered with only the picked URI and no data extra.
		// The pick is then repeated, and only the second round, which returns a bitmap, is
		// followed by the success toast and the upload checks.
		click(a, R.id.rl_my_info_changeHeader);
		dialogClick(R.id.bt_pop_camera_dialog_fromPics);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		answer(a, Intent.ACTION_PICK, 1, new Intent().setData(picked));
		answer(a, "com.android.camera.action.CROP", 3, new Intent().setData(picked));
		click(a, R.id.rl_my_info_changeHeader);
		dialogClick(R.id.bt_pop_camera_dialog_fromPics);
		answer(a, Intent.ACTION_PICK, 1, new Intent().setData(picked));
		// A 150×150 bitmap filled with one colour is returned in the crop's "data" extra, the
		// extra from which the cropped picture is taken.
		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xFF3366CC);
		crop = answer(a, "com.android.camera.action.CROP", 3, new Intent().putExtra("data", head));
		// A gallery crop is started on the picked URI itself, unlike the camera branch, which
		// crops head.jpg.
		assertEquals(picked, crop.intent.getData());
		waitForToast("头像更换成功！");
		// The header on the MineActivity opened at the start must load a picture, which shows the
		// change reaches that screen too.
		waitForPicture((ImageView) m.findViewById(R.id.iv_mine_header), null);
		String path = (String) user("1502").get("avatar");
		// The server stores a relative path under Uploads/avatar/, and the same string is kept in
		// the user_info preferences.
		assertTrue(path.startsWith("Uploads/avatar/"));
		assertEquals(path, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("avatar", null));
		// Reads the file back from the server. Bytes 1 to 3 of a PNG file are the letters PNG, so
		// the upload was stored as PNG whatever the bitmap's source.
		try (InputStream in = new URL(Consts.baseUrl + path).openStream())
		{
			byte[] png = in.readAllBytes();
			assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
		}
	}

	@Test
	public void nicknameChangesEverywhereAndMayNotBeEmpty()
	{
		MineActivity m = mine("1502");
		MyInfoActivity info = open(MyInfoActivity.class);
		ChangeNickNameActivity a = open(ChangeNickNameActivity.class);
		assertEquals("吴师傅", text(a, R.id.et_changNickName_nickName));
		// A single space is refused as an empty nickname, so the input is trimmed before the
		// emptiness check.
		type(a, R.id.et_changNickName_nickName, " ");
		clickAndWait(a, R.id.bt_changNickName_submit, "请输入要修改的昵称！");
		type(a, R.id.et_changNickName_nickName, "吴大师");
		clickAndWait(a, R.id.bt_changNickName_submit, "昵称修改成功！");
		// The change reaches the Mine screen, the open info screen, the locally saved real name
		// and the server's realname column.
		waitFor(() -> text(m, R.id.tv_mine_name).equals("吴大师"));
		assertEquals("吴大师", text(info, R.id.tv_myInfo_nickName));
		assertEquals("吴大师", FuncUtil.getRealName(a));
		assertEquals("吴大师", user("1502").get("realname"));
	}

	/**
	 * Fills all three fields and waits for the toast. The same activity is reused across calls, so
	 * each call overwrites what the previous one typed.
	 */
	static void changePwd(ChangePwdActivity a, String old, String pwd, String again, String toast)
	{
		type(a, R.id.et_changePwd_oldPwd, old);
		type(a, R.id.et_changePwd_newPwd, pwd);
		type(a, R.id.et_changePwd_rePwd, again);
		clickAndWait(a, R.id.bt_changePwd_submit, toast);
	}

	@Test
	public void passwordChangesAfterItsChecksAndTheNewOneSignsIn()
	{
		signIn("13800011503", "123456");
		ChangePwdActivity a = open(ChangePwdActivity.class);
		// The checks fire in this order: empty old password, new length outside 6 to 16 (five
		// characters fail), mismatch, new equal to old. Only then is the server asked, which is
		// the only place a wrong old password is caught.
		changePwd(a, "", "abcdef", "abcdef", "请输入原始密码！");
		changePwd(a, "123456", "abcde", "abcde", "密码长度须在6-16位之间！");
		changePwd(a, "123456", "abcdef", "abcdeg", "两次新密码不一致！");
		changePwd(a, "123456", "123456", "123456", "新密码和旧密码一样，无需修改！");
		changePwd(a, "654321", "abcdef", "abcdef", "原密码错误");
		changePwd(a, "123456", "abcdef", "abcdef", "更改密码成功！");
		// A successful change closes the screen, and signing in with abcdef proves the server
		// stored it.
		assertTrue(a.isFinishing());
		signIn("13800011503", "abcdef");
	}

	@Test
	public void checkPointsShowsNameOrdersAndFourRatings()
	{
		signIn("13800011505", "123456");
		CheckPointsActivity a = open(CheckPointsActivity.class);
		waitFor(() -> text(a, R.id.tv_checkPoints_name).equals("周师傅"));
		assertEquals("已接8单", text(a, R.id.tv_checkPoints_finishedOrdersNum));
		int[] bars = {R.id.rb_checkPoints_satisfiedLevel, R.id.rb_checkPoints_reachSpeed, R.id.rb_checkPoints_serviceLevel,
				R.id.rb_checkPoints_serviceAttitude};
		// The expected stars follow the order of bars. The 0.01 tolerance allows for float ratings
		// such as 4.5 and 3.5.
		float[] stars = {4.5f, 4f, 5f, 3.5f};
		for (int i = 0; i < bars.length; i++)
			assertEquals(stars[i], ((RatingBar) a.findViewById(bars[i])).getRating(), 0.01);
	}

	@Test
	public void customerServiceListsNumbersAndARowDialsIt()
	{
		signIn("13800011505", "123456");
		CusServiceActivity a = open(CusServiceActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_cusService_list);
		// The list loads asynchronously, so the test waits for the adapter and its two rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Position 1 is the second row. Its dialog shows the label and the number joined by " : ",
		// and the call button dials that number.
		lv.performItemClick(null, 1, 1);
		assertEquals("投诉建议 : 4000000002", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_cs_phoneNum));
		dialogClick(R.id.bt_pop_cs_dialog_call);
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000002", call.getDataString());
	}

	@Test
	public void changePhoneNumberChecksTheFormAndSavesTheNewPhone()
	{
		signIn("13800011504", "123456");
		ChangePhoneNumberActivity a = open(ChangePhoneNumberActivity.class);
		// Seven digits fail the format check, and a valid phone with no code fails the empty-code
		// check, both before any request.
		type(a, R.id.et_changePhNum_newPhNum, "1380001");
		clickAndWait(a, R.id.bt_changePhNum_submit, "请检查手机号码格式是否正确！");
		type(a, R.id.et_changePhNum_newPhNum, "13800011599");
		clickAndWait(a, R.id.bt_changePhNum_submit, "验证码不能为空！");
		click(a, R.id.bt_changePhNum_getCodeNum);
		waitFor(() -> sms("13800011599") != null);
		// Types a code that surely differs from the one sent: 111111 if the SMS was 000000,
		// otherwise 000000.
		type(a, R.id.et_changePhNum_codeNum, sms("13800011599").equals("000000") ? "111111" : "000000");
		type(a, R.id.et_changePhNum_pwd, "123456");
		clickFor(a, R.id.bt_changePhNum_submit, "验证码错误！");
		type(a, R.id.et_changePhNum_codeNum, sms("13800011599"));
		// The correct code with a wrong password is refused by the server, and the phone stays
		// unchanged until the right password is given.
		type(a, R.id.et_changePhNum_pwd, "654321");
		clickAndWait(a, R.id.bt_changePhNum_submit, "修改失败，密码错误");
		type(a, R.id.et_changePhNum_pwd, "123456");
		clickAndWait(a, R.id.bt_changePhNum_submit, "电话修改成功！");
		// On success the new phone replaces the username in user 1504's row.
		assertEquals("13800011599", user("1504").get("username"));
	}

	@Test
	public void mySkillShowsTheSkillAndOpensItsDetails()
	{
		// Opened without a sign-in in this test. The skill name is asserted directly, with no
		// wait.
		MySkillActivity a = open(MySkillActivity.class);
		assertEquals("管道维修", text(a, R.id.tv_mySkill_skillsName));
		click(a, R.id.rl_mySkill_skillDetail);
		assertEquals(MySkillDetailsActivity.class.getName(), started(a).getComponent().getClassName());
		click(a, R.id.rl_mySkill_back);
		assertTrue(a.isFinishing());
	}
}
