/*
 * Shows the fixed activity_oprate_step layout and closes itself when the rl_oprateStep_back view
 * is tapped. It keeps no state and makes no requests.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.ec_service.R;

public class OprateStepActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oprate_step);

        findViewById(R.id.rl_oprateStep_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OprateStepActivity.this.finish();
            }
        });
    }
}
