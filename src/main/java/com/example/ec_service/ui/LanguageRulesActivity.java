/*
 * Shows the language rules layout, and its back bar closes the screen with finish(), which returns
 * to whichever activity opened it.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.ec_service.R;

/**
 * 语言规范-显示页面
 */
public class LanguageRulesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_rules);

        //返回
        findViewById(R.id.rl_languageRules_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() pops only this screen and keeps no state, so reopening it rebuilds the
                // layout.
                finish();
            }
        });
    }
}
