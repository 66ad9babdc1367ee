/*
 * Screen for proposing a new skill item under a parent skill category that the launching Intent
 * supplies as "parentSkillID" and "parentSkillName". initView reads those extras, binds the views
 * and sets up the loading dialog, and onClick checks both names before calling submitAddSkill.
 * submitAddSkill posts catid, name and sessionid with FinalHttp. Its callback shows and hides the
 * shared loadDialog and branches on the JSON "status" field of the reply.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @Description:新增技能页面
 */
public class ApplyAddSkillsActivity extends Activity implements View.OnClickListener
{
	private String TAG="ApplyAddSkillsActivity";
	private LinearLayout btBack;
	private TextView tvParentSkillName;
	private EditText etSkillItemName;
	private Button btSubmit;
	/**上一个页面传过来的参数信息**/
	private String parentID;//父级Id
	private String parentName;//父级名称
	
	/**
	 * Kept so the anonymous HTTP callback and the toasts can use this activity as their Context.
	 */
	private ApplyAddSkillsActivity instance;
	private LoadingDialog loadDialog;//加载提示框
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_add_skills);
		initView();
	}

	private void initView() {
		instance=this;
		//1,获取传过来的信息
		Intent mIntent=getIntent();
		parentID=mIntent.getStringExtra("parentSkillID");
		parentName=mIntent.getStringExtra("parentSkillName");
		// Created once here, then shown in onStart and dismissed in both onSuccess and onFailure
		// of the request callback.
		loadDialog= new LoadingDialog(instance);
		loadDialog.setText("提交中，请稍后...");
		//2,获取控件
		tvParentSkillName=(TextView) findViewById(R.id.tv_applyAddSkills_parentSkillName);
		etSkillItemName=(EditText) findViewById(R.id.et_applyAddSkills_itemName);
		btSubmit=(Button) findViewById(R.id.bt_applyAddSkills_submit);
		btBack=(LinearLayout) findViewById(R.id.ll_applyAddSkills_back);
		//3,设置默认值
		if(FuncUtil.isNotNullNoTrim(parentName)){
			tvParentSkillName.setText(parentName);
		}
		//4,设置监听器
		btSubmit.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_applyAddSkills_back://返回
			finish();
			break;
		case R.id.bt_applyAddSkills_submit://提交
			//验证是否输入
			if(FuncUtil.isNotNullNoTrim(parentName)){//父名称不为空
				String skillName=FuncUtil.getETContent(etSkillItemName);
				if(FuncUtil.isNotNullNoTrim(skillName)){//技能名称不为空
					//提交数据
					submitAddSkill();
				}else{
					FuncUtil.showToast(instance, "请输入技能名称再提交吧~");
				}
			}else{
				FuncUtil.showToast(instance, "您还未设置过技能类型~");
			}
			break;
		}
	}
	/***
	 * 
	 * @Description:提交服务参数
	 */
	private void submitAddSkill() {
		AjaxParams params = new AjaxParams();
		//设置参数
		params.put("catid", parentID);
		// The field is read again here rather than passed from onClick, so it is the text as it
		// stands at submit time.
		params.put("name", FuncUtil.getETContent(etSkillItemName));//标签内容
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.addSkillItem, params,new AjaxCallBack<Object>(){

			@Override
			public void onStart() {	
				super.onStart();
				// The isShowing check keeps a dialog that is already visible from being shown a
				// second time.
				if (loadDialog != null && !loadDialog.isShowing())
					loadDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				//关闭提示框
				if (loadDialog != null && loadDialog.isShowing())
					loadDialog.dismiss();
				LogU.i(TAG, "技能列表信息返回的数据:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					// The cast throws if the top-level value is not a JSON object, and getString
					// throws if "status" or "info" is absent; both land in the catch below as the
					// generic data error toast.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String getInfoStatus =  jsonObject.getString("status");
					// "1" shows the server's info and closes the page. "99" shows the info, opens
					// LoginActivity and closes HomeActivity, MineActivity and this page through
					// their static instances. Any other status shows the info and stays here, so
					// the user can retry.
					if(!FuncUtil.isNullOrEmpty(getInfoStatus)&&getInfoStatus.equals("1")){//提交成功
						String infoStr =  jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						//返回上一页面
						finish();
					}else if(!FuncUtil.isNullOrEmpty(getInfoStatus)&&getInfoStatus.equals("99")){
						String infoStr =  jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						//直接跳到登录页
						startActivity(new Intent(instance, LoginActivity.class));
						//结束主界面Activity
						if (HomeActivity.instance != null) 
							HomeActivity.instance.finish();
						//结束我的界面Activity
						if (MineActivity.instance != null) 
							MineActivity.instance.finish();
						finish();
					} else{
						String infoStr =  jsonObject.getString("info");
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
				//关闭提示框
				if (loadDialog != null && loadDialog.isShowing())
					loadDialog.dismiss();
				FuncUtil.showToast(instance, "服务器异常，提交失败！");
				LogU.i(TAG, "获取新订单失败, 返回数据:" + t.toString() + ",strMsg:"+ strMsg);
			}
			
		});
	
		
	}
}
