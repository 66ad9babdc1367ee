/*
 * Background settings menu with three sources: the built-in pictures in BGPicsActivity, a gallery
 * pick, or a camera shot. Gallery and camera results both go through the system crop activity for
 * a 1:1 image of picValue pixels. The cropped bitmap comes back in the result extras and copyPic
 * writes it to home_bg.jpg in external storage. Only when that write succeeds is the background
 * recorded as "bg4". The three request codes tie each startActivityForResult call to its branch in
 * onActivityResult.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.ec_service.R;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.SetBackgroundImage;

import java.io.File;
import java.io.FileOutputStream;

public class BgSettingActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout btBack;
	private RelativeLayout rlSelect,rlFromPics,rlTakePhoto;//自带图片,从相册选取,拍照
	
	private BgSettingActivity instance;
	//本类全局变量
	private final int REQUEST_PIC_CODE=66666;
	//拍照/相册选取的时候有用
	private final int TAKE_PHOTO=11111;
	private final int TAKE_PIC=33333;
	/**
	 * Used for both outputX and outputY with a 1:1 aspect, so the crop returns a 350×350 bitmap.
	 */
	private final int picValue=350;//裁剪后图片的宽高
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_setting);
		initView();
	}

	private void initView() {
		instance=this;
		//1,获取控件
		btBack=(RelativeLayout)findViewById(R.id.rl_bgSetting_back);
		rlSelect=(RelativeLayout)findViewById(R.id.rl_bgSetting_selectPic);
		rlFromPics=(RelativeLayout)findViewById(R.id.rl_bgSetting_fromPics);
		rlTakePhoto=(RelativeLayout)findViewById(R.id.rl_bgSetting_takePhoto);
		//2,设置监听器
		btBack.setOnClickListener(this);
		rlSelect.setOnClickListener(this);
		rlFromPics.setOnClickListener(this);
		rlTakePhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_bgSetting_back:
			finish();
			break;
		case R.id.rl_bgSetting_selectPic://选择自带图片
			startActivity(new Intent(instance, BGPicsActivity.class));
			break;
		case R.id.rl_bgSetting_fromPics://从相册选择
			{
				Intent intentFromPics = new Intent(Intent.ACTION_PICK, null);
				intentFromPics.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentFromPics, TAKE_PIC);
			}
			break;
		case R.id.rl_bgSetting_takePhoto://拍照
			{
				// The camera writes the full photo to home_bg.jpg; its result Intent is not read,
				// and onActivityResult rebuilds the same path instead.
				Intent intentTakePic = new Intent("android.media.action.IMAGE_CAPTURE");
				intentTakePic.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "home_bg.jpg")));
				startActivityForResult(intentTakePic, TAKE_PHOTO);
			}
			break;
		}
	}
	/**
	 * 
	 * @Description:回调方法。经常用到startActivityForResult方法实现两个Activity之间的数据传递，
	 *                                                            当B Activity执行完后，返回A Activity执行onActivityResult
	 *                                                            传递数据
	 * @param requestCode
	 *            ：在启动A B Activity时候设置的code, 回调时候onActivityResult的code就是传递的的code
	 * @param resultCode
	 *            :在B Activity 执行Activity的返回值, 判断执行结果, 比如B Activity传回来的结果一般RESULT_OK
	 * @param data
	 *            :B Activity返回回来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// This must be the same file the camera was told to write in onClick, or the crop
				// would open a different image.
				File filePath = new File(Environment.getExternalStorageDirectory() + "/home_bg.jpg");
				cropPhoto(Uri.fromFile(filePath));
			}
			break;
		case TAKE_PIC:
			// The gallery returns the chosen image's URI in data, which goes straight to the crop
			// step.
			if (resultCode == Activity.RESULT_OK && null != data) {
				cropPhoto(data.getData());
			}
			break;
		case REQUEST_PIC_CODE:// 裁剪后的图片
			if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PIC_CODE&& null != data) {
				//去除拍照所带其他，只保留图片
				Bitmap bgBitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
				if(bgBitmap!=null && copyPic(bgBitmap)){//说明设置完背景
					// "bg4" is stored only after the file is written, so a failed write leaves the
					// earlier background setting in place.
					SetBackgroundImage.saveBackground(instance, "bg4");
				}
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * @param sourceBit
	 * @return 是否保存成功
	 */
	private boolean copyPic(Bitmap sourceBit) {
		LogU.i("picpath", "保存图片");
		File savePicFile=new File(Environment.getExternalStorageDirectory() + "/home_bg.jpg");
		// The existing file, which may be the camera's original photo, is removed so the cropped
		// image replaces it.
		if(savePicFile.exists()){
			savePicFile.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savePicFile);
			// PNG is lossless, so the quality argument of 0 has no effect on the output.
			sourceBit.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.flush();
			out.close();
			LogU.i("picpath", "已经保存");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the stream is closed if it was opened, and false is returned so the
			// caller skips storing "bg4".
			if (out != null) {
				try {
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
	}
	
	/**
	 * 施行图片裁剪操作
	 * 
	 * @param uri
	 *            一般是图片的URI
	 */
	public void cropPhoto(Uri uri) {
		// return-data makes the cropped bitmap come back in the result Intent's extras rather than
		// as a file, which is what the REQUEST_PIC_CODE branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 设置允许裁剪
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", picValue);
		intent.putExtra("outputY", picValue);
		intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
		startActivityForResult(intent, REQUEST_PIC_CODE);// 开始裁剪
	}
}
