/*
 * Shows the message list. On creation, on every new intent and on every REFRESH_NEWS_LIST
 * broadcast, setData posts the session ID to Consts.getNews and replaces the list adapter with one
 * built from the returned JSON array. One LoadingDialog is shown when the request starts and
 * dismissed in both the success and the failure callback. A status of 99 opens LoginActivity and
 * finishes this screen along with any live MineActivity and HomeActivity. The receiver is
 * registered in initView and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.ec_service.R;
import com.example.ec_service.adapter.NewsAdapter;
import com.example.ec_service.entity.News;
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

/**
 * 消息
 *
 */
public class NewsActivity extends Activity {
    private final String TAG = "NewsActivity";

    private LinearLayout btBack;
    private ListView lvNews;

    /**
     * A new NewsAdapter replaces this one after every successful load; the old one is never
     * updated in place.
     */
    private NewsAdapter adapter;
    /**
     * Holds this activity so the anonymous callbacks can pass it as a Context, since inside them
     * this refers to the callback.
     */
    private NewsActivity instance;
    /**
     * Shared by all requests, so overlapping reloads show and dismiss the same dialog.
     */
    private LoadingDialog dialog;

    /**
     * Kept in a field so onDestroy can unregister the same receiver object that initView
     * registered.
     */
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Must be assigned first, because the dialog and the request below both use it as their
        // Context.
        instance = this;
        dialog = new LoadingDialog(instance);
        dialog.setText("拼命加载中...");

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_NEWS_LIST");
        // Stays registered until onDestroy, so any REFRESH_NEWS_LIST broadcast reloads the list
        // while this screen exists.
        registerReceiver(myReceiver, filter);

        btBack = (LinearLayout) this.findViewById(R.id.ll_news_back);

        lvNews = (ListView) this.findViewById(R.id.lv_news);
        lvNews.setSelector(new ColorDrawable(Color.TRANSPARENT));// 不显示点击item时的背景

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.finish();
            }
        });

        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        LogU.i(TAG, "消息列表获取数据");
        AjaxParams params = new AjaxParams();
        params.put("sessionid", FuncUtil.getSessionID(instance));
        LogU.i(TAG, "sessionId: ***");

        FinalHttp fh = new FinalHttp();
        String url = Consts.getNews;
        fh.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The isShowing check keeps a reload from calling show again while the dialog is
                // already up.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "消息:" + t.toString());

                // The cast requires the top-level value to be a JSON object; anything else throws
                // and falls through to the generic error toast.
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String status = jsonObject.getString("status");
                    if (!FuncUtil.isNullOrEmpty(status) && status.equals("1")) {
                        ArrayList<News> myNewsList = new ArrayList<News>();
                        String dataStr = jsonObject.getString("data");
                        // When FuncUtil.isNotNullNoTrim rejects the data string, parsing is
                        // skipped but an adapter with the empty list is still set.
                        if (FuncUtil.isNotNullNoTrim(dataStr)) {
                            JSONTokener dataTokener = new JSONTokener(dataStr);
                            JSONArray jsonArr = (JSONArray) dataTokener.nextValue();
                            // Every element needs an int id plus title, fromid, content and
                            // noticetime; one missing key throws and aborts the whole list, so the
                            // previous adapter stays.
                            for (int j = 0; j < jsonArr.length(); j++) {
                                News myNews = new News();
                                JSONObject dataObj = jsonArr.getJSONObject(j);

                                myNews.setNewsID(dataObj.getInt("id"));
                                myNews.setNewsTitle(dataObj.getString("title"));
                                // The fromid value is stored as the news type.
                                myNews.setNewsType(dataObj.getString("fromid"));
                                myNews.setNewsContent(dataObj.getString("content"));
                                myNews.setNewsDate(dataObj.getString("noticetime"));
                                myNewsList.add(myNews);
                            }
                        }
                        adapter = new NewsAdapter(myNewsList, instance);
                        lvNews.setAdapter(adapter);
                    } else if (!FuncUtil.isNullOrEmpty(status) && status.equals("99")) {
                        String infoStr = jsonObject.getString("info");
                        FuncUtil.showToast(instance, infoStr);
                        startActivity(new Intent(instance, LoginActivity.class));
                        if (MineActivity.instance != null) {
                            MineActivity.instance.finish();
                        }

                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.finish();
                        }

                        NewsActivity.this.finish();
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
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "已接订单:" + t.toString());
                // The throwable and strMsg are put straight into the toast text.
                FuncUtil.showToast(instance, "拿到的已接订单数据为:" + t.toString() + ",strMsg:" + strMsg);
            }
        });
    }

    /**
     * Reloads when a new intent reaches the existing instance; an exception thrown while starting
     * the request is only printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogU.i(TAG, "onNewIntent方法中");
        try {
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            // The null check covers the case where initView never ran.
            unregisterReceiver(myReceiver);
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A receiver registered without a handler runs on the main thread, so setData may
            // touch the dialog from here.
            if (action.equals("REFRESH_NEWS_LIST")) {
                setData();
            }
        }
    }
}
