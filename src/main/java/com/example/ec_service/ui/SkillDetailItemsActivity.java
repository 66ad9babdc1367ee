/*
 * Lists the sub-items of one skill type in a grid and lets the user pick several of them. The
 * parent type's id and name arrive as the "skillTpyeID" and "skillTypeName" extras. setData
 * fetches the items from Consts.getSkillTypes with that id and the session id, fills two parallel
 * lists of names and ids, and hands them to SkillItemsAdapter, which tracks selection as cells are
 * tapped. Confirming broadcasts "PASS_SELECTED_ITEMS" with a summary label, the parent id and the
 * selected ids, then closes both this screen and SkillTypesActivity.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.adapter.SkillItemsAdapter;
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

public class SkillDetailItemsActivity extends Activity implements OnClickListener {

	private LinearLayout btBack;
	private Button btSure;
	private GridView gvSkillJiaDian;
	/**
	 * Parallel to selItemsIDs: index i of each list describes the same item, in server order.
	 */
	private ArrayList<String> selItemsList;
	private ArrayList<Integer> selItemsIDs;
	private SkillDetailItemsActivity instance;
	private LoadingDialog dialog;
	private String TAG="SkillDetailItemsActivity";
	private SkillItemsAdapter adapter;
	private String skTypeID;
	private String skillTypeName;
	/**
	 * Filled from the adapter only when the user confirms.
	 */
	private ArrayList<String> selectedItemsIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_detail_items);
		initView();
	}

	private void initView() {
		instance=SkillDetailItemsActivity.this;
		// Shown in onStart and dismissed in both onSuccess and onFailure, so it disappears
		// whichever way the request ends.
		dialog=new LoadingDialog(instance);
		dialog.setText("正在获取信息，请稍候...");
		Intent intent=getIntent();
		// The key is spelled "skillTpyeID" and must match the putExtra in SkillTypesActivity.
		skTypeID=intent.getStringExtra("skillTpyeID");
		skillTypeName=intent.getStringExtra("skillTypeName");
		btBack=(LinearLayout) findViewById(R.id.ll_skillDetail_items_back);
		btSure=(Button) findViewById(R.id.bt_skillDetail_items_sure);
		gvSkillJiaDian=(GridView) findViewById(R.id.gv_skillDetail_items_back);
		gvSkillJiaDian.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉gridview的item选中背景色
		btBack.setOnClickListener(this);
		btSure.setOnClickListener(this);
		gvSkillJiaDian.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cells exist only after onSuccess has set the adapter, so adapter is non-null
				// here; changeState toggles the tapped position.
				adapter.changeState(position);
			}
		});
		setData();
	}

	/**
	 * Sends a GET with "id" set to the parent type and "sessionid", and builds the grid from the
	 * reply.
	 */
	private void setData() {
		AjaxParams params=new AjaxParams();
		params.put("id", skTypeID);
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh=new FinalHttp();
		fh.get(Consts.getSkillTypes, params, new AjaxCallBack<Object>() {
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
				LogU.i(TAG, "2获取技能详情的结果为:"+t.toString());
				JSONTokener jsonTokener=new JSONTokener(t.toString());
				try{
					// The reply must be a JSON object. Its "status" picks the branch: "1" loads
					// items, "99" returns to login, and anything else shows "info".
					JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
					String statusRes=jsonObject.getString("status");
					LogU.i(TAG, "myResult的结果为:"+statusRes);
					if(statusRes.equals("1")){
						String dataStr=jsonObject.getString("data");
						// getString returns the JSON text even when "data" is a nested array, so
						// re-tokenizing works whether the server sends an array or a string
						// holding one.
						JSONTokener dataTokener=new JSONTokener(dataStr);
						// A non-array value throws ClassCastException, which falls into the catch
						// below and shows the data-error toast.
						JSONArray stArr=(JSONArray) dataTokener.nextValue();
						selItemsList=new ArrayList<String>();
						selItemsIDs=new ArrayList<Integer>();
						for(int i=0;i<stArr.length();i++){
							JSONObject stObj=stArr.getJSONObject(i);
							SkillType st=new SkillType();
							// A missing "id" or "name" throws and discards the whole list, leaving
							// adapter null.
							st.setStID(stObj.getInt("id"));
							st.setStTypeName(stObj.getString("name"));
							selItemsIDs.add(st.getStID());
							selItemsList.add(st.getStTypeName());
						}
						adapter=new SkillItemsAdapter(selItemsList,selItemsIDs,instance);
						gvSkillJiaDian.setAdapter(adapter);
					}else if(!FuncUtil.isNullOrEmpty(statusRes)&&statusRes.equals("99")){
						String infoStr=jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance,LoginActivity.class));
						if(MineActivity.instance!=null){
							MineActivity.instance.finish();
						}
						if(HomeActivity.instance!=null){
							HomeActivity.instance.finish();
						}
						finish();
					}else{
						String infoStr=jsonObject.getString("info");
						FuncUtil.showToast(instance, infoStr);
					}
				}catch(Exception e){
					FuncUtil.showToast(instance, "数据异常，请稍后重试...");
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intentRecept;
		switch (v.getId()) {
		case R.id.ll_skillDetail_items_back:
			this.finish();
			break;
		case R.id.bt_skillDetail_items_sure:
			// Confirm does nothing until items have loaded, because getSelectedItems needs the
			// adapter.
			if(adapter==null){
				break;
			}
			selectedItemsIDs=adapter.getSelectedItems();
			// For example, name "Repair" with 3 picks becomes "Repair    3个小项" (four spaces). The
			// field is overwritten, but the activity finishes right after.
			skillTypeName=skillTypeName+"    "+selectedItemsIDs.size()+"个小项";
			intentRecept = new Intent("PASS_SELECTED_ITEMS");
			intentRecept.putExtra("selectedTypeAndItemsCount",skillTypeName);
			intentRecept.putExtra("parentSkillTypeID",skTypeID);
			// The ids travel as List.toString, e.g. "[2, 5, 9]", so a receiver has to parse that
			// bracketed, comma-separated form.
			intentRecept.putExtra("selectedItemsContent",selectedItemsIDs.toString());
			sendBroadcast(intentRecept);
			// myActivity is set when SkillTypesActivity is created, and this screen is only opened
			// from there. Finishing both returns the user to the screen before the type picker.
			SkillTypesActivity.myActivity.finish();
			this.finish();
			break;
		}
	}
}
