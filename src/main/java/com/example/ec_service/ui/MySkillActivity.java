/*
 * Skill screen: initView fills the skill-name label, the back row finishes the activity, and the
 * detail row shows a toast and opens MySkillDetailsActivity.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.utils.FuncUtil;

/**
 * 我的技能界面
 *
 */
public class MySkillActivity extends Activity {

	private RelativeLayout btBack;
	private MySkillActivity instance;
	private RelativeLayout rlSkillDetail;
	private TextView tvMySkillName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_skill);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		instance = this;

		getIntent().getStringExtra("skilslName");
		String skillName = "管道维修";

		btBack = (RelativeLayout) findViewById(R.id.rl_mySkill_back);
		rlSkillDetail = (RelativeLayout) findViewById(R.id.rl_mySkill_skillDetail);

		tvMySkillName = (TextView) findViewById(R.id.tv_mySkill_skillsName);
		tvMySkillName.setText(skillName);

		// Both listeners are anonymous classes, so they use instance rather than this as the
		// Context.
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rlSkillDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FuncUtil.showToast(instance, "技能详情");
				// Opened without extras, so the details screen receives nothing about which skill
				// was tapped.
				startActivity(new Intent(instance, MySkillDetailsActivity.class));
			}
		});

	}
}
