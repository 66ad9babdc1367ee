/*
 * Signs a user in by checking the phone number and password locally, posting them to the login
 * endpoint and, on a status of "1", storing the returned user fields through FuncUtil before
 * opening HomeActivity and closing this screen. The inputs are prefilled from stored values at
 * start and overwritten by any PASS_PHONENUM_AND_PWD broadcast, which the receiver registered in
 * initView delivers until onDestroy unregisters it. After a successful login the stored user ID
 * becomes the JPush alias, sent through mHandler so that a timeout can be retried a minute later
 * by posting the same message again. The HTTP, receiver and push callbacks all reach the activity
 * through instance.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.ec_service.R;
import com.example.ec_service.utils.ExampleUtil;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NetworkUtil;

import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private String TAG = "LoginActivity";
    private LoadingDialog dialog;//对话框
    private LoginActivity instance;//登录页面的实例
    /**
     * Captured by login() and saved by onSuccess, so the saved credentials are the ones validated
     * at click time.
     */
    private String loginName;//登录用户名
    private String passWord;//登录密码
    private Button btJoin;//加盟按钮
    private Button btLogin;//登录按钮
    private EditText etPhoneNumer;//手机号码
    private EditText etPwd;//输入密码
    private TextView tvForgetPwd;//忘记密码
    private MyReceiver myReceiver;//广播接受者

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Any exception during view setup is only printed, and the screen stays up with whatever
        // was initialised before it.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // Set first because the dialog and the prefill calls below already pass it as the context.
        instance = this;

        //注册广播-用来从注册页面获取的手机号码和密码，在登录页面自动填充
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PASS_PHONENUM_AND_PWD");
        // While the activity exists, each matching broadcast replaces both input fields, including
        // anything the user typed.
        registerReceiver(myReceiver, intentFilter);

        //登录之对话框
        dialog = new LoadingDialog(instance);
        dialog.setText("正在登录，请稍后...");

        //加盟按钮
        btJoin = (Button) findViewById(R.id.bt_join);
        //登录按钮
        btLogin = (Button) findViewById(R.id.bt_login);
        //用户名
        etPhoneNumer = (EditText) findViewById(R.id.et_login_phonenumber);
        //密码
        etPwd = (EditText) findViewById(R.id.et_login_password);
        //忘记密码
        tvForgetPwd = (TextView) findViewById(R.id.tv_login_forgetPwd);

        // All three views share this activity as listener, and onClick tells them apart by view
        // id.
        btJoin.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);

        //在输入框中填入用户名和密码
        etPhoneNumer.setText(FuncUtil.getSpUserName(instance));
        etPwd.setText(FuncUtil.getSpUserPwd(instance));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.bt_join:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            case R.id.tv_login_forgetPwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 登录操作
     */
    protected void login() {
        // Checks run in order (network, user name, password), so only the first failure shows a
        // toast, and loginFun runs only when all three pass.
        if (!NetworkUtil.checkNetState(instance)) {
            FuncUtil.showToast(instance, "无可用网络！");
        } else {
            loginName = FuncUtil.getTextET(etPhoneNumer);
            passWord = FuncUtil.getTextET(etPwd);

            if (FuncUtil.isNotNullNoTrim(loginName)) {
                if (FuncUtil.isNotNullNoTrim(passWord)) {
                    loginFun();
                } else {
                    FuncUtil.showToast(instance, "密码不能为空！");
                }
            } else {
                FuncUtil.showToast(instance, "用户名不能为空！");
            }
        }
    }


    /**
     * 登录功能-服务器端访问
     */
    private void loginFun() {
        AjaxParams params = new AjaxParams();
        // The text is read from the fields again here rather than taken from loginName and
        // passWord.
        params.put("phoneNum", FuncUtil.getTextET(etPhoneNumer));
        params.put("password", FuncUtil.getTextET(etPwd));

        //创建FinalHttp对象
        FinalHttp fh = new FinalHttp();
        //调用post方法
        fh.post(Consts.login, params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opens when the request starts and is closed in both onSuccess and
                // onFailure, so every outcome closes it.
                dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                // It is closed before parsing, so any result below, including an exception, leaves
                // no dialog open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "登录返回的结果t:" + t.toString());
                //创建一个JSONTokener
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    // nextValue returns whatever JSON value comes first, so a body that is an
                    // array or plain text makes this cast throw and ends in the data-error toast.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String loginStatus = jsonObject.getString("status");

                    //登录成功
                    if (FuncUtil.isNotNullNoTrim(loginStatus) && loginStatus.equals("1")) {
                        LogU.i(TAG, "status为1111111");
                        FuncUtil.showToast(instance, "登录成功！");
                        //将data下面的所有字段封装成一个Map存起来
                        String dataStr = jsonObject.getString("data");
                        Map<String, Object> resMap = JsonUtil.getMap(dataStr);
                        LogU.i(TAG, "resMap的大小为:" + resMap.size());

                        FuncUtil.saveUserLoginInfoStr(instance, loginName, passWord);
                        LogU.i(TAG, "登录返回的sessionid已获取");
                        // Each listed key must be present and non-null in data, because a missing
                        // one makes get return null and toString throw. The catch then shows the
                        // data-error toast after the success toast has appeared and the
                        // credentials have been saved.
                        FuncUtil.saveUserInfo(instance, resMap.get("id").toString(), resMap.get("isapplyjoin").toString(), resMap.get("sessionid").toString(),
                                resMap.get("smprice").toString(), resMap.get("username").toString(), resMap.get("realname").toString(), resMap.get("tradenum").toString(), resMap.get("zonghe").toString(), resMap.get("manyidu").toString(), resMap.get("shangmen").toString(), resMap.get("shuipin").toString(), resMap.get("taidu").toString(),
                                resMap.get("avatar").toString(),//头像路径
                                resMap.get("good").toString(), resMap.get("buyerstep").toString());

                        LogU.i(TAG, "userID为:" + FuncUtil.getUserID(instance));
                        LogU.i(TAG, "isApplyJoin为:" + FuncUtil.getIsApplyJoin(instance));
                        LogU.i(TAG, "sessionID已保存");

                        //设置推送别名
                        setAlias(FuncUtil.getUserID(instance));

                        //登录成功之后至首页
                        startActivity(new Intent(instance, HomeActivity.class));
                        // Finishing removes the login screen from the back stack, so back from
                        // HomeActivity does not return here.
                        finish();
                    }
                    //登录失败
                    else {
                        String errorStr = jsonObject.getString("info");
                        LogU.i(TAG, "status为000000:" + errorStr);
                        FuncUtil.showToast(instance, "登录失败，" + errorStr);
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
                // Transport and HTTP errors all end in the same toast; only the throwable is
                // logged.
                FuncUtil.showToast(instance, "服务器异常，登录失败！");
                LogU.i(TAG, "登录返回的结果,失败信息t:" + t.toString());
            }


        });
    }

    /**
     * 用于调用jpush的相关接口
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * JPush reports each alias request here: 0 is success, 6002 is a timeout that is retried, and
     * every other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogU.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogU.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // This posts the same alias as MSG_SET_ALIAS after 60 000 ms. The handler
                        // calls setAliasAndTags again with this callback, so repeated timeouts
                        // retry once a minute while the device is connected.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        LogU.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogU.e("", logs);
            }

            // Every branch assigns logs, so the result is always logged once more here.
            LogU.e("logs", logs);
        }

    };

    /**
     * Built in a field initialiser with the no-argument constructor, so it runs messages on the
     * thread that creates the activity. Both the first alias request and the retries go through
     * it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogU.i(TAG, "Set alias in handler.");
                    // Tags are passed as null, so only the alias is sent, and the result comes
                    // back to mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    LogU.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    private void setAlias(String alias) {
        // An empty or invalid alias only shows a toast and returns, so no push alias is set, but
        // the login itself has already completed.
        if (TextUtils.isEmpty(alias)) {
            FuncUtil.showToast(instance, "TextUtils.isEmpty(alias)");
            return;
        }

        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            FuncUtil.showToast(instance, "!ExampleUtil.isValidTagAndAlias(alias)");
            return;
        }

        LogU.i("alias", alias);

        // Posting rather than calling JPush directly gives the first request and the timeout retry
        // one shared code path.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }


    /**
     * As an inner class it writes the activity's EditText fields directly, which works because it
     * is registered only while the activity is alive.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //根据广播的action进行解析
            String action = intent.getAction();
            // The filter admits only this action, so every broadcast delivered through it passes
            // this check.
            if (action.equals("PASS_PHONENUM_AND_PWD")) {
                LogU.i(TAG, "登录页面广播中");
                String registPhoneNum = intent.getStringExtra("registPhoneNum");
                String registPwd = intent.getStringExtra("registPwd");
                LogU.i(TAG, "登录页面广播中获取到的电话号码:" + registPhoneNum);
                etPhoneNumer.setText(registPhoneNum);
                etPwd.setText(registPwd);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; the null check covers the case where that
        // method failed before creating the receiver.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is told about resume and pause with this activity as the context.
        JPushInterface.onResume(instance);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(instance);
    }

    /**
     * 监听Back物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process at once, so the super call below only runs for other keys.
        if (keyCode == event.KEYCODE_BACK) {
            //在登陆页面点击back键，直接关闭该应用程序
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

}
