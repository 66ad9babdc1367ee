/*
 * Shows the top level of skill types in a grid, loaded once at creation by posting the session id
 * to Consts.getSkillTypes. Each parsed entry becomes a SkillType with id, icon URL and name in
 * stList, which SkillTypesAdapter renders. Tapping a cell opens SkillDetailItemsActivity with that
 * type's id and name. The static myActivity field lets SkillDetailItemsActivity finish this screen
 * once a selection is confirmed, and a status of "99" sends the user to LoginActivity.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.adapter.SkillTypesAdapter;
import com.example.ec_service.entity.SkillType;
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

public class SkillTypesActivity extends Activity implements OnClickListener {

	private LinearLayout btBack;
	private GridView gvSkillTypes;
	private SkillTypesAdapter adapter;
	/**
	 * Grid positions index into this list because the adapter is built from it; each successful
	 * reply replaces the whole list.
	 */
	private ArrayList<SkillType> stList;
	/**
	 * Package-private and static so SkillDetailItemsActivity in the same package can finish this
	 * screen; initView assigns it, so it points at the most recently created instance.
	 */
	static SkillTypesActivity myActivity;
	private String TAG="SkillTypesActivity";
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_types);
		initView();
	}

	private void initView() {
		myActivity=SkillTypesActivity.this;
		// Shown in onStart and dismissed in both outcome callbacks.
		dialog=new LoadingDialog(myActivity);
		dialog.setText("正在获取信息，请稍后...");
		gvSkillTypes=(GridView) findViewById(R.id.gv_skillTypes);
		btBack=(LinearLayout) findViewById(R.id.rl_skillTypes_back);
		btBack.setOnClickListener(this);
		gvSkillTypes.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉gridview的item选中背景色
		gvSkillTypes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intentSkillDetail=new Intent(SkillTypesActivity.this,SkillDetailItemsActivity.class);
				// The id is sent as a String because the receiver reads it with getStringExtra;
				// the key is spelled "skillTpyeID" on both sides.
				intentSkillDetail.putExtra("skillTpyeID", String.valueOf(stList.get(position).getStID()));
				intentSkillDetail.putExtra("skillTypeName", stList.get(position).getStTypeName());
				startActivity(intentSkillDetail);
			}
		});
		setData();
	}

	/**
	 * Posts only the session id to the same URL the detail screen queries with an added "id".
	 */
	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put("sessionid",FuncUtil.getSessionID(myActivity));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getSkillTypes, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				LogU.i(TAG, "获取技能类型的结果为:"+t.toString());
				JSONTokener jsonTokener=new JSONTokener(t.toString());
				try{
					// The reply must be a JSON object whose "status" selects the branch: "1"
					// builds the list, "99" forces a new login, and anything else shows "info".
					JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
					String statusRes=jsonObject.getString("status");
					LogU.i(TAG, "myResult的结果为:"+statusRes);
					if(statusRes.equals("1")){
						String dataStr=jsonObject.getString("data");
						// "data" is re-tokenized and cast to JSONArray; a cast failure lands in
						// the catch below.
						JSONTokener dataTokener=new JSONTokener(dataStr);
						JSONArray stArr=(JSONArray) dataTokener.nextValue();
						stList=new ArrayList<SkillType>();
						for(int i=0;i<stArr.length();i++){
							JSONObject stObj=stArr.getJSONObject(i);
							SkillType st=new SkillType();
							st.setStID(stObj.getInt("id"));
							// A missing "icon", "id" or "name" throws, drops the whole list and
							// leaves the grid empty.
							st.setStTypeIconUrl(stObj.getString("icon"));
							st.setStTypeName(stObj.getString("name"));
							stList.add(st);
						}
						adapter=new SkillTypesAdapter(stList,myActivity);
						gvSkillTypes.setAdapter(adapter);
					}else if(!FuncUtil.isNullOrEmpty(statusRes)&&statusRes.equals("99")){
						String infoStr=jsonObject.getString("info");
						FuncUtil.showToast(SkillTypesActivity.this, infoStr);
						startActivity(new Intent(SkillTypesActivity.this,LoginActivity.class));
						if(MineActivity.instance!=null){
							MineActivity.instance.finish();
						}
						if(HomeActivity.instance!=null){
							HomeActivity.instance.finish();
						}
						finish();
					}else{
						String infoStr=jsonObject.getString("info");
						FuncUtil.showToast(myActivity, infoStr);
					}
				}catch(Exception e){
					FuncUtil.showToast(myActivity, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				FuncUtil.showToast(myActivity, "服务器异常，请稍后再试！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back row is registered with this listener, so it is the only case handled.
		switch (v.getId()) {
		case R.id.rl_skillTypes_back:
			this.finish();
			break;
		}
	}
}
