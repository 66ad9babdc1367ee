/*
 * Menu screen that sends each of four rows to its own information activity and closes on the back
 * area. initView binds the rows and the back button with this activity as their single click
 * listener, and onClick picks the target by view id.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.ec_service.R;

/**
 * 服务公告
 */
public class ServiceNoticeActivity extends Activity implements View.OnClickListener{

	/**
	 * Set in initView and used as the Context for the Intents started in onClick.
	 */
	private ServiceNoticeActivity instance;
	
	private RelativeLayout rlAbout,rlOprateStep,rlLanguageRules,rlManageRules;
	private LinearLayout btBack;
	
	private String TAG = "ServiceNoticeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_notice);
		initView();
	}

	private void initView() {
		instance = ServiceNoticeActivity.this;
		
		rlAbout = (RelativeLayout) findViewById(R.id.rl_serviceNotice_about);
		rlOprateStep = (RelativeLayout) findViewById(R.id.rl_serviceNotice_oprateStep);
		rlLanguageRules = (RelativeLayout) findViewById(R.id.rl_serviceNotice_languageRules);
		rlManageRules = (RelativeLayout) findViewById(R.id.rl_serviceNotice_manageRules);
		btBack = (LinearLayout) findViewById(R.id.ll_serviceNotice_back);
		
		rlAbout.setOnClickListener(this);
		rlOprateStep.setOnClickListener(this);
		rlLanguageRules.setOnClickListener(this);
		rlManageRules.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row opens a new activity on top of this one; only the back area finishes this
		// screen.
		switch (v.getId()) {
		case R.id.ll_serviceNotice_back:
			finish();
			break;
		case R.id.rl_serviceNotice_about:
			startActivity(new Intent(instance, AboutRulesActivity.class));
			break;
		case R.id.rl_serviceNotice_oprateStep:
			startActivity(new Intent(instance, OprateStepActivity.class));
			break;
		case R.id.rl_serviceNotice_languageRules:
			startActivity(new Intent(instance, LanguageRulesActivity.class));
			break;
		case R.id.rl_serviceNotice_manageRules:
			startActivity(new Intent(instance, ManageRulesActivity.class));
			break;
		default:
			break;
		}
	}
}
