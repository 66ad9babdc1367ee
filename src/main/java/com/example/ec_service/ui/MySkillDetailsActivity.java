/*
 * Shows the sub-skills of one parent skill, whose id and name arrive as intent extras. initView
 * binds the views and then calls getData once. getData's callbacks show and dismiss the shared
 * loading dialog, parse the nested JSON into MySkillItem rows and install the adapter. onClick
 * either forwards the parent skill to ApplyAddSkillsActivity or toggles the adapter's buttons, and
 * toggling needs the adapter that only a successful load creates.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.MySkillDetailsAdapter;
import com.example.ec_service.entity.MySkillItem;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MySkillDetailsActivity extends Activity implements View.OnClickListener {
	private String TAG = "MySkillsDetailActivity";
	private RelativeLayout btBack;
	private Button btApplyAddSkills;
	private Button btManageSkills;
	private ListView lvMySkillsDetial;
	private TextView tvParentSkillName;
	/**
	 * Points at this activity itself; the anonymous callbacks use it as the Context for toasts,
	 * intents and the adapter.
	 */
	private MySkillDetailsActivity instance;
	private LoadingDialog loadDialog;
	/**
	 * Stays null until a successful load with a non-empty skill string, so every use has to check
	 * it first.
	 */
	private MySkillDetailsAdapter adapter;
	/**
	 * Both values are copied from the launching intent and passed on unchanged to
	 * ApplyAddSkillsActivity; either may be null if the extra was not supplied.
	 */
	private String parentSkillID;
	private String parentSkillName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_skills_detail);
		this.initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		instance = this;
		//获取传过来的值
		Intent mIntent = getIntent();
		parentSkillID = mIntent.getStringExtra("parentSkillID");
		parentSkillName = mIntent.getStringExtra("parentSkillName");
		//定义进度条
		loadDialog = new LoadingDialog(instance);
		loadDialog.setText("拼命加载中...");
		lvMySkillsDetial = (ListView) findViewById(R.id.lv_mySkillsDetail);
		btBack = (RelativeLayout) findViewById(R.id.rl_mySkillsDetail_back);
		btApplyAddSkills = (Button) findViewById(R.id.bt_mySkillsDetail_applyAddSkills);
		btManageSkills = (Button) findViewById(R.id.bt_mySkillsDetail_manageSkills);
		tvParentSkillName = (TextView) findViewById(R.id.tv_mySkillsDetail_parentSkillName);
		// The listeners are set before the disabling branch below because setOnClickListener makes
		// a view clickable again; reversing the order would re-enable the grey buttons.
		btBack.setOnClickListener(this);
		btApplyAddSkills.setOnClickListener(this);
		btManageSkills.setOnClickListener(this);
		LogU.i(TAG, "传过来的parentSkillName的值为:"+parentSkillName);
		if(FuncUtil.isNotNullNoTrim(parentSkillName)){
			tvParentSkillName.setText(parentSkillName);
		}else{
			// Without a parent name both buttons are greyed out and made unclickable, but the list
			// is still requested.
			btApplyAddSkills.setClickable(false);
			btManageSkills.setClickable(false);
			btApplyAddSkills.setBackgroundColor(Color.LTGRAY);
			btManageSkills.setBackgroundColor(Color.LTGRAY);
		}
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		AjaxParams params = new AjaxParams();
		// The request carries only the stored session id in its POST body.
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getMySkillsList, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						// The isShowing checks here and in the other callbacks keep the dialog
						// from being shown twice or dismissed when it is already gone.
						if (loadDialog != null && !loadDialog.isShowing()) {
							loadDialog.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						LogU.i(TAG, "技能列表信息返回的数据:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							// The cast throws ClassCastException if the body is not a JSON object;
							// like a missing key, that lands in the catch below and shows the
							// data-error toast.
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String getInfoStatus = jsonObject.getString("status");

							//1:成功，99：session过期或失效
							if (!FuncUtil.isNullOrEmpty(getInfoStatus)
									&& getInfoStatus.equals("1")) {
								// getString returns the nested value as text, which is then
								// tokenized again; data must be an object holding a skill array,
								// e.g.
								// {"status":"1","data":{"cat":...,"skill":[{"id":...,"name":...}]}}.
								String dataObjStr = jsonObject.getString("data");
								LogU.i(TAG, "data的____数据为dataObjStr:" + dataObjStr);
								JSONTokener dataTokener = new JSONTokener(dataObjStr);
								JSONObject jsonDataObj = (JSONObject) dataTokener.nextValue();
								
								//cat：子集名称（必须存在，否则按数据异常处理）
								jsonDataObj.getString("cat");
								
								//数据--处理明细
								String skillsStr = jsonDataObj.getString("skill");
								if (FuncUtil.isNotNull(skillsStr)) {
									ArrayList<MySkillItem> mySkillItemsList = new ArrayList<MySkillItem>();
									JSONTokener skillsTokener = new JSONTokener(skillsStr);
									JSONArray jsonArr = (JSONArray) skillsTokener.nextValue();
									// Every element needs both id and name; one missing key aborts
									// the whole list, so no adapter is set and the data-error
									// toast shows.
									for (int i = 0; i < jsonArr.length(); i++) {
										MySkillItem mySkillItem = new MySkillItem();
										JSONObject jsonObj = jsonArr.getJSONObject(i);
										mySkillItem.setMySkillItemID(jsonObj.getString("id"));
										mySkillItem.setMySkillItemName(jsonObj.getString("name"));
										mySkillItemsList.add(mySkillItem);
									}
									// A new adapter replaces any earlier one, and it is this
									// instance that the manage button later toggles.
									adapter = new MySkillDetailsAdapter(mySkillItemsList, instance);
									lvMySkillsDetial.setAdapter(adapter);
								} else {
									FuncUtil.showToast(instance, "暂无数据！");
								}
							} else if (!FuncUtil.isNullOrEmpty(getInfoStatus)
									&& getInfoStatus.equals("99")) {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								// Opens the login screen, closes the home and mine screens through
								// their static instance fields, then closes this one, so going
								// back cannot reach a screen holding the expired session.
								startActivity(new Intent(instance, LoginActivity.class));
								if (HomeActivity.instance != null) {
									HomeActivity.instance.finish();
								}
								if (MineActivity.instance != null) {
									MineActivity.instance.finish();
								}
								finish();
							} else {
								// Any other status, including an empty one, shows the server's
								// info text; if info is missing the catch shows the generic error
								// instead.
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
							}
						} catch (Exception e) {
							e.printStackTrace();
							FuncUtil.showToast(instance, "数据异常，请稍后重试...");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadDialog != null && loadDialog.isShowing()) {
							// The dialog is dismissed before the toast and log, so it never
							// outlives a failed request.
							loadDialog.dismiss();
						}
						FuncUtil.showToast(instance, "服务器异常，数据获取失败！");
						LogU.i(TAG, "获取新订单失败, 返回数据:" + t.toString()+ ",strMsg:" + strMsg);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mySkillsDetail_back:
			finish();
			break;
		case R.id.bt_mySkillsDetail_applyAddSkills:
			Intent iMySkill=new Intent(instance, ApplyAddSkillsActivity.class);
			// Extras are attached only when a parent name exists; without one the apply screen
			// opens with no parent skill, although the button is unclickable in that case.
			if(FuncUtil.isNotNullNoTrim(parentSkillName)){
				iMySkill.putExtra("parentSkillID", parentSkillID);
				iMySkill.putExtra("parentSkillName", parentSkillName);
			}
			startActivity(iMySkill);
			break;
		case R.id.bt_mySkillsDetail_manageSkills:
			// 列表数据尚未加载时没有适配器
			if (adapter != null) {
				adapter.showHideButtons();
			}
			break;
		default:
			break;
		}
	}
}
