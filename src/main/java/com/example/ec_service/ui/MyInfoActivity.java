/*
 * Shows and edits the user's profile. On start it registers a receiver for nickname-change
 * broadcasts and posts the session id to fetch the profile, loading the avatar with Picasso.
 * Tapping the header row opens a dialog with camera, gallery or cancel. Request code 1 (gallery)
 * or 2 (camera) is passed to a crop step, which returns under code 3. The cropped bitmap is then
 * saved to external storage and uploaded as a PNG, and a successful upload broadcasts
 * REFRESH_DATA. A status of 99 from either request sends the user to login.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.ToPng;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人信息界面
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {

	private LinearLayout btBack;
	/**
	 * Set to this activity in initView; the anonymous callbacks use it as the Context for dialogs,
	 * toasts, intents and Picasso, where this would mean the callback.
	 */
	private MyInfoActivity instance;
	private RelativeLayout rlHeader, rlNickName, rlChangePwd;
	/**
	 * Replaced each time showMyDialog runs; onClick dismisses it from the camera, gallery and
	 * cancel buttons, which exist only once the dialog is built.
	 */
	private Dialog dialog;// 选择图片或拍照的Dialog
	private Button btTakePic, btFromPics, btCancel;// 弹出窗口点击事件
	private TextView tvNickName;// 昵称
	private String TAG = "MyInfoActivity";// TAG
	/**
	 * Static and computed once when the class loads; setPicToView creates this directory and
	 * writes head.jpg inside it.
	 */
	private static String path = Environment.getExternalStorageDirectory()
			.getPath() + "/myHead/"; // sd路径
	private RoundImageView ivHeader;
	/**
	 * Request code matched in onActivityResult next to the literal codes 1 (gallery), 2 (camera)
	 * and 3 (crop), so it must differ from them.
	 */
	private final int CHANGE_NICKNAME = 1111;
	/**
	 * Latest cropped avatar, kept so the upload callback can show it in ivHeader once the server
	 * accepts it.
	 */
	private Bitmap head;// 头像Bitmap
	private ArrayList<Bitmap> bmList;
	private LoadingDialog loadDialog;
	
	private MyReceiver myReceiver;// 广播接受者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		// Any setup exception is only printed, so the screen still opens with whatever views were
		// bound before the failure.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		// Must be assigned before LoadingDialog and setData use it as a Context.
		instance = this;
		loadDialog = new LoadingDialog(instance, "拼命加载中...");
		// 注册广播接收者
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationData.instance.CHANGE_NIKENAME);
		registerReceiver(myReceiver, filter);

		rlHeader = (RelativeLayout) findViewById(R.id.rl_my_info_changeHeader);
		rlNickName = (RelativeLayout) findViewById(R.id.rl_my_info_changeNickName);
		rlChangePwd = (RelativeLayout) findViewById(R.id.rl_my_info_changePwd);
		ivHeader = (RoundImageView) findViewById(R.id.iv_my_info_header);
		tvNickName = (TextView) findViewById(R.id.tv_myInfo_nickName);
		btBack = (LinearLayout) findViewById(R.id.ll_myInfo_back);

		rlHeader.setOnClickListener(this);
		rlNickName.setOnClickListener(this);
		rlChangePwd.setOnClickListener(this);
		btBack.setOnClickListener(this);

		// Called last so the views and listeners exist before the request callbacks touch
		// tvNickName and ivHeader.
		setData();
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// The session id is the only parameter; status 1 means success, 99 is handled as an
		// expired session, and any other value shows the server's info message.
		AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.checkPoints, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						loadDialog.show();
					}

					@Override
					public void onSuccess(Object t) {

						super.onSuccess(t);
						// Dismissed before parsing, so the spinner closes even when the body
						// cannot be parsed.
						if (loadDialog != null) {
							if (loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
						}

						LogU.i(TAG, "返回成功信息t:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							// nextValue is cast to JSONObject, so an array or plain-text body
							// throws and lands in the generic data-error toast.
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("1")) {

								// The avatar value is joined straight onto Consts.baseUrl with no
								// separator added.
								String headerUrl = jsonObject.getJSONObject(
										"data").getString("avatar");
								LogU.i(TAG, "头像地址为:" + headerUrl);
								try {
									if (FuncUtil.isNotNull(headerUrl)) {
										LogU.i(TAG, "头像if中！");
										Picasso.with(instance)
												.load(Consts.baseUrl
														+ headerUrl)
												.into(ivHeader);
									} else {
										LogU.i(TAG, "头像无地址！");
									}
								} catch (Exception e) {
									e.printStackTrace();
									FuncUtil.showToast(instance, "头像显示失败！");
								}
								// The nickname comes from local storage via FuncUtil.getRealName,
								// not from this response.
								tvNickName.setText(FuncUtil
										.getRealName(instance));
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));

								// Status 99 opens login and finishes the static MineActivity and
								// HomeActivity instances and this screen, so back navigation
								// cannot return into the old session.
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadDialog != null) {
							if (loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
						}
						FuncUtil.showToast(instance, "服务器异常，信息获取失败！");
						LogU.i(TAG, "返回失败信息t:" + t.toString());
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Handles both the screen's rows and the dialog's buttons, because initDialogView
		// registers this activity as their listener too.
		switch (v.getId()) {
		case R.id.ll_myInfo_back:// 点击返回
			finish();
			break;
		case R.id.rl_my_info_changeHeader:// 更换头像
			showMyDialog();
			break;
		case R.id.rl_my_info_changeNickName:// 更换昵称
			Intent mIntent = new Intent(instance, ChangeNickNameActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_my_info_changePwd:// 修改密码
			startActivity(new Intent(instance, ChangePwdActivity.class));
			break;
		case R.id.bt_pop_camera_dialog_takePic:// 拍照
			Intent takePicIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo to head.jpg at the external storage root; case 2 in
			// onActivityResult reads that same path back.
			takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "head.jpg")));
			startActivityForResult(takePicIntent, 2);
			dialog.dismiss();
			break;
		case R.id.bt_pop_camera_dialog_fromPics:// 从图库中选
			// Gallery pick limited to images; the chosen image's Uri comes back in data under
			// request code 1.
			Intent pickPicIntent = new Intent(Intent.ACTION_PICK,
					null);
			pickPicIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(pickPicIntent, 1);
			dialog.dismiss();
			break;
		case R.id.bt_pop_camera_dialog_cancel:// 取消
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示自定义Dialog
	 */
	private void showMyDialog() {
		// A new Dialog is built on every tap, and initDialogView then points its three buttons at
		// onClick.
		dialog = new Dialog(instance);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_camera_dialog);
		initDialogView(dialog);
		// 居中显示
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Centred and sized to its content rather than the default dialog width.
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * dialog布局中控件初始化
	 * 
	 * @param dialog
	 */
	private void initDialogView(Dialog dialog) {
		btTakePic = (Button) dialog
				.findViewById(R.id.bt_pop_camera_dialog_takePic);
		btFromPics = (Button) dialog
				.findViewById(R.id.bt_pop_camera_dialog_fromPics);
		btCancel = (Button) dialog
				.findViewById(R.id.bt_pop_camera_dialog_cancel);
		btTakePic.setOnClickListener(this);
		btFromPics.setOnClickListener(this);
		btCancel.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 supply a source image, cropPhoto relaunches it under code 3, and code 3
		// yields the cropped bitmap that is saved and uploaded.
		switch (requestCode) {
		case 1:// 从图库中选择
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				cropPhoto(uri);// 裁剪头像
			}
			break;
		case 2:// 拍照
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment
						.getExternalStorageDirectory() + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪头像
			}
			break;
		case 3:// 获取裁剪后的头像
			// Because cropPhoto sets return-data, the cropped image arrives as a Bitmap under the
			// data extra; a cancelled crop leaves data or its extras null and nothing happens.
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				head = extras.getParcelable("data");
				if (head != null) {
					setPicToView(head);// 保存在SD卡中
					// Wrapped in a list because uploadHeader takes one, though only element 0 is
					// sent.
					bmList = new ArrayList<>();
					bmList.add(head);
					uploadHeader(bmList);
				}
			}
			break;
		case CHANGE_NICKNAME:// 获取昵称
			String newNickName = data.getStringExtra("newNickName");
			tvNickName.setText(newNickName);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将头像上传服务器
	 * 
	 * @param picList
	 */
	private void uploadHeader(ArrayList<Bitmap> picList) {
		LogU.i(TAG, "list.size" + picList.size());
		AjaxParams params = new AjaxParams();
		try {
			// ToPng turns the bitmap into a file sent as the multipart avatar field; if that
			// throws, a toast is shown and nothing is posted.
			File file = ToPng.toPng(picList.get(0));
			params.put("avatar", file);
		} catch (Exception e) {
			e.printStackTrace();
			FuncUtil.showToast(instance, "数据异常，请稍后重试...");
			return;
		}
		params.put("sessionid", FuncUtil.getSessionID(instance));
		FinalHttp http = new FinalHttp();
		http.post(Consts.changeHeader, params,
				new AjaxCallBack<Object>() {

					// Unlike setData, no loading dialog is shown while the upload runs.
					@Override
					public void onSuccess(Object t) {
						LogU.i(TAG, "更换头像返回的成功信息:" + t.toString());
						JSONTokener jsonTokener = new JSONTokener(t.toString());
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String res = jsonObject.getString("status");
							if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("1")) {
								FuncUtil.showToast(instance, "头像更换成功！");
								// The server's stored avatar path is saved locally, the view shows
								// the local bitmap instead of reloading it, and the REFRESH_DATA
								// broadcast tells other listeners to reload.
								FuncUtil.saveUserAvatar(instance, jsonObject.getString("avatar"));
								ivHeader.setImageBitmap(head);
								Intent intent = new Intent(ApplicationData.instance.REFRESH_DATA);
								sendBroadcast(intent);
							} else if (!FuncUtil.isNullOrEmpty(res)
									&& res.equals("99")) {
								String infoStr = jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance,
										LoginActivity.class));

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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "更换头像返回的失败信息:" + t.toString() + ",strMsg"
								+ strMsg);
						FuncUtil.showToast(instance, "服务器异常，请稍后重试！");
					}
				});
	}

	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Asks a crop activity for a 1:1 square scaled to 150 by 150 pixels, returned inline,
		// which arrives as request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存在SD卡中
	 * 
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// Without mounted external storage the bitmap is not saved, but the caller still uploads
		// it.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// The mkdirs result is ignored; it returns false when the folder already exists.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";
		try {
			out = new FileOutputStream(fileName);
			// Saved as JPEG at quality 100, overwriting any earlier head.jpg in this folder.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the file handle is released even when writing fails partway.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * 广播接受者
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only CHANGE_NIKENAME, but the action is still checked before the
			// extra is read.
			if (action.equals(ApplicationData.instance.CHANGE_NIKENAME)) {
				String newNickName = intent.getStringExtra("newNickName");
				LogU.i(TAG, "广播中得到新昵称:" + newNickName);
				tvNickName.setText(newNickName);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when initView failed before creating the receiver, and then nothing is
		// unregistered.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

}
