/*
 * Lists a worker's skill items and lets each one be removed on the server. showHideButtons
 * switches the adapter between a normal and an edit mode and refreshes the list, and getView shows
 * each row's remove view only in edit mode. Tapping a remove view opens a centred confirmation
 * dialog, built by showRemoveDialog and filled by initView. Confirming posts the item's id and the
 * session id through FinalHttp. A status of "1" drops the item from the list, refreshes it and
 * broadcasts REFRESH_DATA, while a status of "99" opens the login screen and finishes the home and
 * mine screens when their instances are set.
 */
package com.example.ec_service.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.MySkillItem;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.MineActivity;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/** 我的技能详情ListView的适配器 */
public class MySkillDetailsAdapter extends BaseAdapter {

	private Context 					context;
	/**
	 * Never null, because the constructor puts an empty list in place of null. It is the caller's
	 * own list object, so a successful removal also shortens the caller's list.
	 */
	private ArrayList<MySkillItem> 		list;

	/**
	 * Replaced on every showRemoveDialog call; the dialog's button listeners dismiss whatever
	 * dialog this field holds when they are clicked.
	 */
	private Dialog						dialog;//移除技能时对话框
	private Button 						btSure;//对话框确认按钮
	private Button 						btCancel;//对话框取消按钮
	private TextView 					tvSkillName;//某个技能名称
	/**
	 * Holds whichever holder getView bound last, not one holder per row; the click listener reads
	 * its remove view's id.
	 */
	private ViewHolder 					holder;
	
	/**
	 * Built once in the constructor; it is shown when a removal request starts and dismissed on
	 * both success and failure.
	 */
	private LoadingDialog loadDialog;
	
	//这个方法被调用后，Item中相应的按钮才能出现 --> 原因是：在getView中判断MODE，根据MODE来决定显示与否。
	public void showHideButtons() {
		// Each call flips the mode, so the first call goes from NORMAL_MODE to EDIT_MODE and the
		// second goes back; the refresh makes getView run again and apply the new visibility.
		MODE = (MODE == EDIT_MODE) ? NORMAL_MODE: EDIT_MODE;
		notifyDataSetChanged();//刷新数据
	}

	private final int NORMAL_MODE = 1;
	private final int EDIT_MODE = 2;
	/**
	 * Starts in normal mode, so the remove views stay hidden until showHideButtons is first
	 * called.
	 */
	private int MODE = NORMAL_MODE;
	private String TAG = "MySkillDetailsAdapter";
	public MySkillDetailsAdapter(ArrayList<MySkillItem> list, Context context) {
		this.context = context;		
		this.list = list==null ? new ArrayList<MySkillItem>() : list;
		
		loadDialog = new LoadingDialog(context);
		loadDialog.setText("正在删除，请稍后...");
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MySkillItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, not the skill's server id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the view's tag is reused, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_myskill_details, null);
			holder.tvMySkillItemName = (TextView) convertView.findViewById(R.id.tv_mySkillsDetail_item_skillName);//技能项名称
			holder.tvMySkillItemRemove = (TextView) convertView.findViewById(R.id.tv_mySkillsDetail_item_remove);//"-"字符按钮
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(MODE == EDIT_MODE){
			holder.tvMySkillItemRemove.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the remove view's space, so the name does not shift
			// when the mode changes.
			holder.tvMySkillItemRemove.setVisibility(View.INVISIBLE);
		}
		holder.tvMySkillItemName.setText(list.get(position).getMySkillItemName());
		// A fresh listener is attached on every bind, because a recycled row may now show a
		// different position than it did when it was first built.
		holder.tvMySkillItemRemove.setOnClickListener(new ManageMySkillItemsListener(position));
		return convertView;
	}

	
	private class ManageMySkillItemsListener implements View.OnClickListener{
		private int position;
		public ManageMySkillItemsListener(int pos) {
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (v.getId()) {
			case R.id.tv_mySkillsDetail_item_remove://移除
				// Every row's remove view has the same id, so this check passes whichever row was
				// bound last into the shared holder.
				if(vid == holder.tvMySkillItemRemove.getId()){
					showRemoveDialog(position);
				}
				break;
			}
		}
	}
	
	private class ViewHolder {
		private TextView tvMySkillItemName;
		private TextView tvMySkillItemRemove;
	}
	/**
	 * The dialog is created again on each call and stored in the shared field, so the button
	 * listeners always act on the dialog that is currently open.
	 */
	private void showRemoveDialog(int position) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		dialog.setContentView(R.layout.remove_my_skill_item_dialog);// 加载布局
		// Must run after setContentView, since initView looks up the buttons and the name view
		// inside the dialog's content.
		initView(dialog,position);
		// 设置对话框显示位置
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// WRAP_CONTENT sizes the window to the dialog layout instead of the default width.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);// 将属性设置给窗体
		dialog.show();// 显示对话框
	}
	private void initView(Dialog parentDialog, final int position) {
		btSure = (Button) parentDialog.findViewById(R.id.bt_pop_removeItem_sure);
		btCancel = (Button) parentDialog.findViewById(R.id.bt_pop_removeItem_cancel);
		tvSkillName = (TextView)parentDialog.findViewById(R.id.tv_pop_removeItem_skillName);
		tvSkillName.setText(list.get(position).getMySkillItemName());
		// 移除技能对话框 确定按钮监听
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before the request starts, so the loading dialog shown in onStart
				// replaces the confirmation dialog on screen.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();// 对话框隐藏
				}
				//移除指定的技能项，并发送网络请求更新服务器
				removeMySkillItem(position);
			}
		});
		// 移除技能对话框 取消按钮监听
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();// 对话框隐藏
				}
			}
		});
	}
	/** 以字符串形式发送网络，移除某个技能项 */
	protected void removeMySkillItem(final int itemPosition) {
		//1.访问接口，更新服务器
		AjaxParams params = new AjaxParams();
		//技能项id,工匠sessionID
		params.put("id", list.get(itemPosition).getMySkillItemID());
		params.put("sessionid", FuncUtil.getSessionID(context));
		FinalHttp fh = new FinalHttp();
		// FinalHttp calls onStart first and then either onSuccess with the response body or
		// onFailure.
		fh.post(Consts.removeMySkillItem, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				if(loadDialog!=null && !loadDialog.isShowing()){
					loadDialog.show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(loadDialog!=null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				LogU.i(TAG, "移除技能返回的数据:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString());
				try {
					// nextValue returns whatever top-level JSON value the response holds, so a
					// response that is not an object fails the cast, and a missing status or info
					// key makes getString throw; both cases fall to the catch below and show the
					// generic toast.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String getInfoStatus = jsonObject.getString("status");
					//成功
					if(!FuncUtil.isNullOrEmpty(getInfoStatus) && getInfoStatus.equals("1")){
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(context, infoStr);
						//移除mySkillItemName
						list.remove(itemPosition);
						// Runs only after the server confirms. The position removed is the one
						// captured when the row was bound.
						notifyDataSetChanged();
						//2.发送广播通知改变主界面
						//发送空的Intent对象，更新主界面的数据
						Intent intent = new Intent("REFRESH_DATA");
						// The broadcast carries only the REFRESH_DATA action and no extras.
						context.sendBroadcast(intent);
					//登录已过期或未登录
					}else if(!FuncUtil.isNullOrEmpty(getInfoStatus) && getInfoStatus.equals("99")){
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(context, infoStr);
						//启动LoginActivity界面
						context.startActivity(new Intent(context, LoginActivity.class));
						// The home and mine screens are closed through static instance fields, and
						// only when those fields are set.
						if(HomeActivity.instance!=null){
							HomeActivity.instance.finish();
						}
						if(MineActivity.instance!=null){
							MineActivity.instance.finish();
						}//错误码为99，说明未登录或登录已过期，此时关闭首页和我的界面
					}else{//失败
						String infoStr = jsonObject.getString("info");
						FuncUtil.showToast(context, infoStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(context, "数据异常，请稍后重试...");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(loadDialog!=null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				// A network or server failure leaves the list unchanged, so the user can simply
				// try again.
				FuncUtil.showToast(context, "服务器异常，提交失败！");
				LogU.i(TAG, ("移除技能失败, 返回数据:"+t.toString())+ ",strMsg:"+strMsg);
			}
		});
	}
	
}
