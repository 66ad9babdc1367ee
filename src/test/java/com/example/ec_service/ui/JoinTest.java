/*
 * Covers a worker applying to join and editing skills. It checks Home opening the apply form once,
 * then the form's field-by-field checks, its loading of saved data, and submission with three
 * pictures. It also checks that the form and the skill screens still work when a server route
 * fails. Other tests cover the work card's change after a member-update push and the My skills add
 * and remove flow. Screens are reached by opening the intent each screen started, so every step
 * follows the app's own navigation. Server state is read and edited through the user maps.
 */
package com.example.ec_service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.AppTest;
import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

public class JoinTest extends AppTest
{
	static void waitLoaded(Activity a, String field)
	{
		// The field name must match the activity's private Dialog field. The form counts as loaded
		// once that dialog is no longer showing.
		Dialog d = ReflectionHelpers.getField(a, field);
		waitFor(() -> !d.isShowing());
	}

	static View workCard(HomeActivity home)
	{
		click(home, R.id.iv_home_workCardInfo);
		// popWorkCard is read by reflection after the click, so the card must be shown by that
		// click.
		return ((PopupWindow) ReflectionHelpers.getField(home, "popWorkCard")).getContentView();
	}

	@Test
	public void firstHomeOpensApplyFormOnceThenTheWorkCardButtonDoes()
	{
		signIn("13800000065", "123456");
		HomeActivity home = open(HomeActivity.class);
		// The first Home for a worker who has not applied starts the apply form by itself.
		open(ApplyJoinActivity.class, started(home));
		home = open(HomeActivity.class);
		// A second Home must not start the form again. After that, only the work card's apply
		// button opens it.
		assertNull(started(home));
		workCard(home).findViewById(R.id.bt_home_wordCard_okPart01_applyJoin).performClick();
		open(ApplyJoinActivity.class, started(home));
	}

	@Test
	public void applyFormChecksEachFieldThenSubmitsFormAndPicturesForReview() throws Exception
	{
		signIn("13800000062", "123456");
		ApplyJoinActivity a = open(ApplyJoinActivity.class);
		waitLoaded(a, "loadDialog");
		// Each row holds the toast that submit must show, the R.id field name to fill next, and
		// the text to type. Rows without a field are filled by pickSkills or pickPictures, chosen
		// by the message. Submit stops at the first problem, so the rows follow the form's check
		// order. For example, the 10-digit ID number gets past the empty-ID check but fails the
		// format check, and the 18-digit one then passes.
		String[][] steps = {{"请输入真实姓名！", "tv_applyJoin_realName", "赵六"}, {"请输入身份证号码！", "et_applyJoin_IDNumber", "1101011990"},
				{"请检查身份证格式是否正确！", "et_applyJoin_IDNumber", "110101199001011234"}, {"请输入居住地址！", "et_applyJoin_address", "长安街1号"},
				{"请选择擅长类型！", null, null}, {"请填写从业时间！", "et_applyJoin_workTimes", "3"}, {"请上传三张身份证信息！", null, null}};
		for (String[] s : steps)
		{
			click(a, R.id.bt_applyJoin_submit);
			waitForToast(s[0]);
			// The id is looked up by name as a static field of R.id, so each name must be a real
			// id.
			if (s[1] != null)
				type(a, ReflectionHelpers.getStaticField(R.id.class, s[1]), s[2]);
			else if (s[0].contains("擅长"))
				pickSkills(a);
			else
				pickPictures(a);
		}
		click(a, R.id.iv_genderSelector);
		// Selecting the gender selector is what makes the saved sex "2", as the final record
		// shows.
		assertTrue(a.findViewById(R.id.iv_genderSelector).isSelected());
		click(a, R.id.tv_applyJoin_birthday);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(1990, 0, 1);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.tv_applyJoin_birthday).equals("1990年1月1日"));
		click(a, R.id.ll_applyJoin_agreement);
		// The agreement screen opens from the form and must close on its back control.
		AgreementActivity agreement = open(AgreementActivity.class, started(a));
		click(agreement, R.id.rl_agreement_back);
		assertTrue(agreement.isFinishing());

		// Only after every step above does submit succeed and the form finish.
		clickAndWait(a, R.id.bt_applyJoin_submit, "提交成功，请等待审核");
		assertTrue(a.isFinishing());
		Map<String, Object> u = user("1062");
		// A successful submit sets buyerstep to "1". The joined fields use the form's values, and
		// goodlist starts with the chosen type.
		assertEquals("1", u.get("buyerstep"));
		assertEquals("赵六|2|1990年1月1日|110101199001011234|长安街1号|3|家电维修|1,11,13", String.join("|", (String) u.get("realname"),
				(String) u.get("sex"), (String) u.get("birth"), (String) u.get("idcard"), (String) u.get("address"),
				(String) u.get("worktime"), (String) u.get("good"), (String) u.get("goodlist")));
		// All three pictures, the head picture and both ID sides, must have been uploaded and
		// stored under the worker upload path.
		for (String p : new String[] {"headimage", "image", "imageback"})
			assertTrue(((String) u.get(p)).startsWith("Uploads/worker/"));
	}

	/** Picks two items of the first type through the types screen and the items screen. */
	static void pickSkills(ApplyJoinActivity a)
	{
		click(a, R.id.tv_applyJoin_skills_selector);
		SkillTypesActivity types = open(SkillTypesActivity.class, started(a));
		GridView typeGrid = types.findViewById(R.id.gv_skillTypes);
		// The grid gets its adapter only after the types load, so clicking earlier would do
		// nothing.
		waitFor(() -> typeGrid.getAdapter() != null);
		typeGrid.performItemClick(null, 0, 0);
		SkillDetailItemsActivity items = open(SkillDetailItemsActivity.class, started(types));
		GridView itemGrid = items.findViewById(R.id.gv_skillDetail_items_back);
		waitFor(() -> itemGrid.getAdapter() != null);
		// Clicking items 0, 1, 2 and then 1 again toggles item 1 off. That leaves two items, so
		// the label reads two small items.
		for (int i : new int[] {0, 1, 2, 1})
			itemGrid.performItemClick(null, i, i);
		click(items, R.id.bt_skillDetail_items_sure);
		waitFor(() -> text(a, R.id.tv_applyJoin_skills_selector).equals("家电维修    2个小项"));
		// Confirming the items must also close the types screen that opened them.
		assertTrue(types.isFinishing());
	}

	/** The head picture from the camera, the two ID pictures from the gallery. */
	static void pickPictures(ApplyJoinActivity a) throws Exception
	{
		File png = new File("stubs/server/files/Uploads/skill/1.png");
		// The Media provider is registered under the "media" authority before the camera path is
		// chosen.
		Robolectric.setupContentProvider(Media.class, "media");
		click(a, R.id.iv_applyJoin_headImage);
		dialogClick(R.id.bt_pop_camera_dialog_takePic);
		Intent camera = started(a);
		// The picture file is copied to the path the camera intent named before the result is
		// delivered. The result carries no data, so the form must read the picture from that file.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		Files.copy(png.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		for (int id : new int[] {R.id.iv_applyJoin_image, R.id.iv_applyJoin_imageBack})
		{
			click(a, id);
			dialogClick(R.id.bt_pop_camera_dialog_fromPics);
			Intent pick = started(a);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Each gallery pick returns the sample picture's file Uri as the result data.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png.getAbsoluteFile())));
		}
	}

	@Test
	public void applyFormLoadsWhatTheServerHasAndResubmitsIt()
	{
		signIn("13800000064", "123456");
		ApplyJoinActivity a = open(ApplyJoinActivity.class);
		waitLoaded(a, "loadDialog");
		assertEquals("刘芳|1988年10月2日|110101198810021229|和平街3号|5|水电维修", String.join("|", text(a, R.id.tv_applyJoin_realName),
				text(a, R.id.tv_applyJoin_birthday), text(a, R.id.et_applyJoin_IDNumber), text(a, R.id.et_applyJoin_address),
				text(a, R.id.et_applyJoin_workTimes), text(a, R.id.tv_applyJoin_skills_selector)));
		assertTrue(a.findViewById(R.id.iv_genderSelector).isSelected());
		// Resubmitting needs all three saved pictures loaded, so the test waits until imgMap holds
		// three entries.
		waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(a, "imgMap").size() == 3);
		clickAndWait(a, R.id.bt_applyJoin_submit, "提交成功，请等待审核");
		Map<String, Object> u = user("1064");
		// Resubmitting unchanged data still sets buyerstep to "1" and keeps the loaded sex and
		// skill list.
		assertEquals("1|2|2,22", u.get("buyerstep") + "|" + u.get("sex") + "|" + u.get("goodlist"));
	}

	/** Runs the steps while the stand-in answers the path with "not found", as a failing server would. */
	static void failing(String path, Runnable steps)
	{
		Map<String, Object> routes = ReflectionHelpers.getStaticField(ApiServer.class, "routes");
		Object h;
		// Each change to the shared routes map is made while holding the ApiServer class lock.
		synchronized (ApiServer.class)
		{
			// Routes are keyed by the lower-cased path, so the given path's case does not matter.
			// The removed handler is kept for the restore.
			h = routes.remove(path.toLowerCase());
		}
		try
		{
			steps.run();
		} finally
		{
			synchronized (ApiServer.class)
			{
				routes.put(path.toLowerCase(), h);
			}
		}
	}

	@Test
	public void applyFormIsUsableAfterItsLoadFails()
	{
		signIn("13800000064", "123456");
		failing("Home/Myinfo/WorkerCard", () -> {
			ApplyJoinActivity a = open(ApplyJoinActivity.class);
			waitForToast("服务器异常，数据获取失败！");
			// A failed load must show its toast and still close the loading dialog, leaving the
			// form usable.
			assertFalse(ReflectionHelpers.<Dialog>getField(a, "loadDialog").isShowing());
		});
	}

	@Test
	public void skillItemsConfirmDoesNothingWhenTheItemsFailedToLoad()
	{
		signIn("13800000062", "123456");
		SkillTypesActivity types = open(SkillTypesActivity.class);
		GridView typeGrid = types.findViewById(R.id.gv_skillTypes);
		waitFor(() -> typeGrid.getAdapter() != null);
		typeGrid.performItemClick(null, 0, 0);
		failing("Common/Index/getType", () -> {
			// The types load with the route still in place. Only the items request fails.
			SkillDetailItemsActivity items = open(SkillDetailItemsActivity.class, started(types));
			waitForToast("服务器异常，请稍后再试！");
			click(items, R.id.bt_skillDetail_items_sure);
			// With no items loaded, confirm must leave the items screen open.
			assertFalse(items.isFinishing());
		});
	}

	@Test
	public void workCardShowsTheNewStateAfterAMemberUpdatePush()
	{
		signIn("13800000065", "123456");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		// Before the push, the card shows the not-applied state.
		assertEquals("未申请加入", text(workCard(home), R.id.tv_workCard_authStatus));
		// The server's record changes first. The received push must make the app fetch it, which
		// the wait on the locally stored buyer step shows.
		user("1065").put("buyerstep", "1");
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"MemberInfoUpdate\"}");
		app.sendBroadcast(push);
		waitFor(() -> "1".equals(FuncUtil.getBuyerStep(home)));
		// Clearing the started activities makes next(home) return the intent that the
		// opened-notification broadcast starts.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(push.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED));
		// That intent is delivered to the existing Home. The card already showing must read the
		// pending-review state even before it is opened again.
		c.newIntent(next(home));
		assertEquals("待审核", text(((PopupWindow) ReflectionHelpers.getField(home, "popWorkCard")).getContentView(), R.id.tv_workCard_authStatus));
		View card = workCard(home);
		assertEquals("待审核", text(card, R.id.tv_workCard_authStatus));
		// In the pending-review state, the second part of the card is visible, and its button
		// reopens the apply form.
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_home_wordCard_okPart02).getVisibility());
		card.findViewById(R.id.bt_home_wordCard_okPart02_changeApplyJoinInfo).performClick();
		open(ApplyJoinActivity.class, started(home));
	}

	@Test
	public void mySkillsAddListAndRemove()
	{
		signIn("13800000061", "123456");
		MineActivity mine = open(MineActivity.class);
		// This worker starts with one type and two items, as the Mine label shows.
		waitFor(() -> text(mine, R.id.tv_mine_skillType).equals("家电维修 2个小项"));
		click(mine, R.id.rl_mine_myskill);
		Intent toSkills = started(mine);
		// The same intent is reused to open My skills before and after adding, so each opening
		// reloads the list from the server.
		ListView list = skills(toSkills, "空调", "热水器");
		list.getRootView().findViewById(R.id.bt_mySkillsDetail_applyAddSkills).performClick();
		ApplyAddSkillsActivity add = open(ApplyAddSkillsActivity.class, started((Activity) list.getContext()));
		assertEquals("家电维修", text(add, R.id.tv_applyAddSkills_parentSkillName));
		// Submit checks an empty name, then a name already in the list, and only then adds a new
		// item. The screen must stay open on each refusal.
		clickAndWait(add, R.id.bt_applyAddSkills_submit, "请输入技能名称再提交吧~");
		type(add, R.id.et_applyAddSkills_itemName, "空调");
		clickAndWait(add, R.id.bt_applyAddSkills_submit, "该技能已存在");
		assertFalse(add.isFinishing());
		type(add, R.id.et_applyAddSkills_itemName, "抽油烟机");
		clickAndWait(add, R.id.bt_applyAddSkills_submit, "添加成功");
		assertTrue(add.isFinishing());

		list = skills(toSkills, "空调", "热水器", "抽油烟机");
		View row = list.getChildAt(0);
		// Remove controls exist in each row but stay invisible until manage mode is on.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_mySkillsDetail_item_remove).getVisibility());
		list.getRootView().findViewById(R.id.bt_mySkillsDetail_manageSkills).performClick();
		// The rows are rebuilt after switching to manage mode so the visible remove controls can
		// be read.
		shadowOf(list).populateItems();
		row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_mySkillsDetail_item_remove).getVisibility());
		row.findViewById(R.id.tv_mySkillsDetail_item_remove).performClick();
		// The confirm dialog must name the row's skill, the first one listed.
		assertEquals("空调", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_pop_removeItem_skillName));
		dialogClick(R.id.bt_pop_removeItem_sure);
		waitForToast("删除成功");
		assertEquals(2, list.getAdapter().getCount());
		// After removal, the list shows two rows and the server's skill list no longer has the
		// removed item.
		assertEquals("1,14,100", user("1061").get("goodlist"));
	}

	/** Opens My skills and checks the listed names. */
	static ListView skills(Intent i, String... names)
	{
		MySkillDetailsActivity a = open(MySkillDetailsActivity.class, i);
		assertEquals("家电维修", text(a, R.id.tv_mySkillsDetail_parentSkillName));
		ListView list = a.findViewById(R.id.lv_mySkillsDetail);
		waitFor(() -> list.getAdapter() != null);
		// populateItems creates the row views, so getChildAt returns rows for the name checks.
		shadowOf(list).populateItems();
		assertEquals(names.length, list.getAdapter().getCount());
		for (int n = 0; n < names.length; n++)
			assertEquals(names[n], text(list.getChildAt(n), R.id.tv_mySkillsDetail_item_skillName));
		return list;
	}

}
