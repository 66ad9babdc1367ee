/*
 * Displays activity_agreement; the only behaviour is that rl_agreement_back closes the screen.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.ec_service.R;

/**
 * 协议界面
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		findViewById(R.id.rl_agreement_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
