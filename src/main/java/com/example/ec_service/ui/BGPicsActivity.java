/*
 * Lets the user pick one of three built-in backgrounds. Each tap stores "bg1", "bg2" or "bg3"
 * through SetBackgroundImage.saveBackground and then reapplies the background to llMain, so the
 * choice shows on this screen at once.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.utils.SetBackgroundImage;

public class BGPicsActivity extends Activity implements View.OnClickListener
{
	private LinearLayout btBack;
	private ImageView ivBg01,ivBg02,ivBg03;
	private LinearLayout llMain;
	
	private BGPicsActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bgpics);
		initView();
	}

	private void initView() {
		instance=this;
		ivBg01=(ImageView)findViewById(R.id.iv_bgPics_pic01);
		ivBg02=(ImageView)findViewById(R.id.iv_bgPics_pic02);
		ivBg03=(ImageView)findViewById(R.id.iv_bgPics_pic03);
		btBack=(LinearLayout)findViewById(R.id.ll_bgPics_back);
		llMain=(LinearLayout)findViewById(R.id.ll_bgPics_main);
		//1,设置背景图片
		SetBackgroundImage.setBackGround(instance, llMain);
		//2,设置监听器
		ivBg01.setOnClickListener(this);
		ivBg02.setOnClickListener(this);
		ivBg03.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// There is no confirm step, since every image tap has already stored its choice.
		case R.id.ll_bgPics_back:
			finish();
			break;
		case R.id.iv_bgPics_pic01://选中第一张图片
			//1,保存背景值
			SetBackgroundImage.saveBackground(instance, "bg1");
			//2,重新设置背景
			SetBackgroundImage.setBackGround(instance, llMain);
			break;
		case R.id.iv_bgPics_pic02://选中第二张图片
			//1,保存背景值
			SetBackgroundImage.saveBackground(instance, "bg2");
			//2,重新设置背景
			SetBackgroundImage.setBackGround(instance, llMain);
			break;
		case R.id.iv_bgPics_pic03://选中第三张图片
			//1,保存背景值
			SetBackgroundImage.saveBackground(instance, "bg3");
			//2,重新设置背景
			SetBackgroundImage.setBackGround(instance, llMain);
			break;
		}
	}
}
