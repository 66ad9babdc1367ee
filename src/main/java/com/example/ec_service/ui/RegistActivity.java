/*
 * Drives a three-step phone registration. First, a four-digit image code picked on the device must
 * match what the user types; then a six-digit SMS code is generated on the device and posted with
 * the phone number. Second, the typed SMS code is checked against that stored value. Third, the
 * password is posted to register; on success the same credentials are posted to login, the profile
 * is saved, a push alias is set and the home screen opens. Steps swap which views are visible, and
 * the fields registImgCode and codeCreatedNum carry state between them, so the steps must run in
 * order.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.example.ec_service.view.MyTimeCount;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能:app注册页面
 */
public class RegistActivity extends Activity implements View.OnClickListener {
    /**
     * Replaced by getRegistCode with a fresh six-digit code on every send attempt, compared with
     * the typed code in step two and posted again by regist; until a send happens it holds a
     * placeholder.
     */
    private String codeCreatedNum = "nothing";
    private Button btSendCode, btSetCode, btSetPwd;
    private EditText etPhoneNum, etCodeNum, etPwd, etRePwd, etRegistCode;
    /**
     * Text read from the SMS code box when the verify button is pressed; only compared, never
     * sent.
     */
    private String codeGetMsgNum;
    private LinearLayout btBack;
    private RelativeLayout rlInfoPart, rlRegistPart;
    private TextView tvStep1, tvStep2, tvStep3, tvPhoneNum, tvTimer;
    private MyTimeCount myTimeCount;
    private LoadingDialog dialog;
    /**
     * Used as the Context for toasts, the dialog and Picasso, including inside the asynchronous
     * callbacks below.
     */
    private RegistActivity instance;
    private String TAG = "RegistActivity";
    private ImageView ivRegistCode;
    /**
     * The four digits that name the server image and must equal the typed image code; refreshing
     * the image replaces it, so a value typed for the previous image stops matching.
     */
    private String registImgCode = "NULL";

    //极光推送设置别名的消息
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 功能:注册动作中 解析逻辑方法
     * @param registResult 网络返回的结果
     * 注意:success则解析json的data;其他返回null
     */
    public String parseRegistResult(String registResult){
        // Stays null when parsing fails, so callers get null rather than an exception for
        // malformed JSON or a missing "data" key.
        String myResult = null;

        LogU.i(TAG, "解析方法中");
        try {
            JSONTokener jsonTokener = new JSONTokener(registResult);
            // Only JSONException is caught, so a top-level value that is not an object fails the
            // cast and propagates.
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            myResult = jsonObject.getString("data");
            LogU.i(TAG, "myResult的结果为:" + myResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myResult;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        //初始化函数
        initView();
    }

    /**
     * 初始化页面元素和数据
     */
    private void initView() {
        // Must be set first, because the dialog and every helper call below use it as their
        // Context.
        instance = this;
        //初始化进度条对话框
        dialog = new LoadingDialog(instance);
        // One dialog is built here and reused by loginFun, which shows it in onStart and dismisses
        // it on success or failure.
        dialog.setText("正在登录，请稍后...");

        //获取对象
        btBack = (LinearLayout) findViewById(R.id.ll_regist_back);
        rlInfoPart = (RelativeLayout) findViewById(R.id.rl_register_showInfo);
        rlRegistPart = (RelativeLayout) findViewById(R.id.rl_register_registPart);
        btSendCode = (Button) findViewById(R.id.bt_register_sendCode);
        btSetCode = (Button) findViewById(R.id.bt_register_setCode);
        btSetPwd = (Button) findViewById(R.id.bt_register_setPwd);
        etPhoneNum = (EditText) findViewById(R.id.et_register_phoneNum);
        etRegistCode = (EditText) findViewById(R.id.et_register_registCode);
        ivRegistCode = (ImageView) findViewById(R.id.iv_register_registCode);
        etCodeNum = (EditText) findViewById(R.id.et_register_codeNum);
        etPwd = (EditText) findViewById(R.id.et_register_pwd);
        etRePwd = (EditText) findViewById(R.id.et_register_rePwd);
        tvStep1 = (TextView) findViewById(R.id.tv_register_step1);
        tvStep2 = (TextView) findViewById(R.id.tv_register_step2);
        tvStep3 = (TextView) findViewById(R.id.tv_register_step3);
        tvPhoneNum = (TextView) findViewById(R.id.tv_register_phone);
        tvTimer = (TextView) findViewById(R.id.tv_register_time);
        //设置点击事件
        btSendCode.setOnClickListener(this);
        ivRegistCode.setOnClickListener(this);
        btSetCode.setOnClickListener(this);
        btSetPwd.setOnClickListener(this);
        btBack.setOnClickListener(this);
        tvTimer.setOnClickListener(this);

        // Built with 60000 ms total and 1000 ms step and handed tvTimer; getRegistCode starts it.
        myTimeCount = new MyTimeCount(60000, 1000, tvTimer);
        // Loads an image code at startup so the send button has a value to compare against.
        getRegistImgCode();
    }

    /**
     * 获取图片验证码
     */
    private void getRegistImgCode() {
        //判断网络
        if(!NetworkUtil.checkNetState(instance)){
            // Without a network the send button is disabled and greyed, and registImgCode keeps
            // its old value; tapping the image retries this method once the network is back.
            FuncUtil.showToast(instance,"无可用网络！");
            btSendCode.setClickable(false);
            btSendCode.setBackgroundColor(0xFF999999);
        }else{
            btSendCode.setClickable(true);
            btSendCode.setBackgroundResource(R.drawable.bt_blue_selector);
            registImgCode = createRegistImgCode();
            // The code chosen on the device names the image file, e.g. code "0427" loads baseUrl +
            // "Verify/0427.png".
            String registImgUrl = Consts.baseUrl + "Verify/" + registImgCode + ".png";
            Picasso
                    .with(instance)
                    .load(registImgUrl)
                    .into(ivRegistCode);
        }
    }

    /**
     * 功能:返回注册图片验证码
     * 注意:4位随机数
     * */
    private String createRegistImgCode(){
        int digit ;
        StringBuilder buf = new StringBuilder();

        // Builds a string digit by digit, so leading zeros survive, e.g. 0, 4, 2, 7 gives "0427".
        for (int i=0; i<4; i++){ //0-9生成
            // Math.random() is below 1.0, so the cast keeps each digit in 0..9, e.g. 0.793 * 10 =
            // 7.93 becomes 7.
            digit = (int) (Math.random() * 10);
            buf.append(digit);
        }
        //返回结果
        return buf.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_regist_back:
                finish();
                break;
            case R.id.iv_register_registCode:
                getRegistImgCode();
                break;
            // Tapping the timer text sends a new SMS code directly, skipping the phone and image
            // code checks done by the send button.
            case R.id.tv_register_time:
                gotoStep02();
                break;
            case R.id.bt_register_sendCode:
                /*
                * 获取验证码
                * --验证手机号
                * --判断输入框
                * */
                if(!FuncUtil.isNullOrEmpty(etPhoneNum)){ //不为空
                    // Requires exactly 11 characters; 10 or 12 both fall through to the same
                    // toast.
                    if (FuncUtil.getETContent(etPhoneNum).length() == 11){//允许输入11位
                        //开始判断验证码
                        if(!FuncUtil.isNullOrEmpty(FuncUtil.getETContent(etRegistCode))){
                            //验证码不为空
                            if(registImgCode.equals(FuncUtil.getETContent(etRegistCode))) {
                                gotoStep02();
                            }else{
                                FuncUtil.showToast(instance, "图片验证码错误~");
                            }
                        }else{ //验证码 为空
                            FuncUtil.showToast(instance, "请输入右侧验证码吧~");
                        }
                    }else { //不满11位
                        FuncUtil.showToast(instance, "亲~请输入11位手机号吧~");
                    }
                }else{ //号码输入框为空
                    FuncUtil.showToast(instance, "亲~注册手机号码不能为空哦~");
                }
                break;
            case R.id.bt_register_setCode:
                /*
                * 验证验证码
                * --输入框非空
                * --和生成的一致
                * */
                if (!FuncUtil.isNullOrEmpty(etCodeNum)){ //输入框不为空
                    // Read with getTextET, whereas the phone number is read with getETContent
                    // elsewhere.
                    codeGetMsgNum = FuncUtil.getTextET(etCodeNum);
                    // The comparison is only against the locally stored code; no request is made
                    // at this step.
                    if(codeCreatedNum.equals(codeGetMsgNum)){ //验证码输入正确
                        //进入第三步
                        gotoStep03();
                    }else{
                        FuncUtil.showToast(instance, "验证码错误！");
                    }
                }else{ //输入框为空
                    FuncUtil.showToast(instance, "验证码不能为空！");
                }
                break;
            case R.id.bt_register_setPwd:
                /*
                * 设置密码
                * --非空
                * --两次一致
                * */
                if (FuncUtil.isNullOrEmpty(etPwd) && FuncUtil.isNullOrEmpty(etRePwd)){ //两个密码框都为空
                    // This branch runs only when both boxes are empty; if only one is empty, the
                    // length check below decides.
                    FuncUtil.showToast(instance, "两个密码都不能为空！");
                }else {
                    //判断密码长度
                    if (FuncUtil.conStrLength(FuncUtil.getTextET(etPwd))){ //合法密码
                        // Compares the trimmed texts of both boxes; the password actually posted
                        // later is read with getTextET.
                        if(etPwd.getText().toString().trim().equals(etRePwd.getText().toString().trim())){
                            regist();//注册业务逻辑方法(密码相等执行)
                        }else{
                            FuncUtil.showToast(instance, "两次密码不一致！");
                        }
                    }else{ //非法密码
                        FuncUtil.showToast(instance, "密码长度须在6-16位之间！");
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * 跳转到第三步
     * --设置密码
     * --修改UI
     * --隐藏输入框
     * */
    private void gotoStep03() {
        //UI设置
        tvStep1.setTextColor(0xFF9E9E9E);//文字颜色
        // Step colours: the active step is shown in the red shade and the other two in grey, as in
        // getRegistCode.
        tvStep2.setTextColor(0xFF9E9E9E);//文字颜色
        tvStep3.setTextColor(0xFFFF6666);//第三步文字颜色

        btSendCode.setVisibility(View.GONE);//发送验证码按钮 消失
        btSetCode.setVisibility(View.GONE);//设置验证码按钮 消失
        btSetPwd.setVisibility(View.VISIBLE);//设置密码的按钮-显示

        rlInfoPart.setVisibility(View.GONE);//隐藏信息区域
        // Only hidden; regist and loginFun still read the phone number from this box.
        etPhoneNum.setVisibility(View.GONE);//隐藏手机号码输入区域
        etCodeNum.setVisibility(View.GONE);//隐藏号码验证码区域
        etPwd.setVisibility(View.VISIBLE);//显示密码和重复密码
        etRePwd.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转到第二步
     * --获取验证码
     * --修改UI
     * --隐藏输入框
     * --显示时间
     * */
    private void gotoStep02() {
        // Only starts the request; the step-two views are switched in getRegistCode's success
        // callback, so a failed send leaves step one showing.
        getRegistCode();
    }

    /**
     * 获取验证码--调用接口发送
     * --显示时间
     * --修改UI
     * --跳转第二步
     * */
    private void getRegistCode() {
        // Starts before the request, whether or not the send later succeeds.
        myTimeCount.start();
        //获取验证码
        AjaxParams params = new AjaxParams();
        // Replaced on every send, so once a resend is made, only the newest code matches in step
        // two.
        codeCreatedNum = getCodeNum();
        // The same code is posted to the server, which is then expected to deliver it by SMS to
        // this number.
        params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
        params.put("codeNum", codeCreatedNum);

        FinalHttp fh = new FinalHttp();
        fh.post(Consts.getCodeNum, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                LogU.i(TAG,"验证码返回的数据t:"+t.toString());
                // Built outside the try, but nextValue, the cast and getString are inside, and
                // catching Exception also covers a failed cast.
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String statusRes = jsonObject.getString("status");
                    // Only status "1" counts as sent; any other value shows the server's info
                    // text, and a missing key throws into the catch below.
                    if(FuncUtil.isNotNullNoTrim(statusRes) && statusRes.equals("1")){
                        //发送成功
                        String infoStr = jsonObject.getString("info");
                        FuncUtil.showToast(instance,infoStr);
                        //开始改UI
                        //获取通过验证的手机号
                        tvPhoneNum.setText(FuncUtil.encryptPhoneNum(FuncUtil.getETContent(etPhoneNum)));//显示加密手机号
                        tvStep1.setTextColor(0xFF9E9E9E);//文字颜色
                        tvStep2.setTextColor(0xFFFF6666);//标红第二步
                        tvStep3.setTextColor(0xFF9E9E9E);
                        btSendCode.setVisibility(View.GONE);//发送验证码按钮 消失
                        btSetCode.setVisibility(View.VISIBLE);//设置验证码按钮 显示
                        btSetPwd.setVisibility(View.GONE);//设置密码按钮隐藏
                        rlInfoPart.setVisibility(View.VISIBLE);//显示个人信息区域-包含发送方式和接受手机
                        etPhoneNum.setVisibility(View.GONE);//隐藏手机号码输入区域
                        // Hiding the image code area removes the way back to step one, since its
                        // send button is also hidden.
                        rlRegistPart.setVisibility(View.GONE);//隐藏图片验证码
                        etCodeNum.setVisibility(View.VISIBLE);//显示号码验证码区域
                        // Called a second time, after the start at the top of this method.
                        myTimeCount.start();//计时器开始计时
                    }else{
                        //发送失败
                        String infoStr = jsonObject.getString("info");
                        FuncUtil.showToast(instance,infoStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FuncUtil.showToast(instance,"数据异常，请稍后重试...");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogU.i(TAG,"错误信息:Throwable:" + t + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
                // Shown for any transport failure; the details are only logged.
                FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
            }
        });
    }

    /**
     * 功能:提交注册
     * 注意:在第三步点击设置密码按钮后调用
     */
    private void regist() {
        AjaxParams params = new AjaxParams();
        params.put("phoneNum", FuncUtil.getTextET(etPhoneNum));
        // Posts the same codeCreatedNum that step two compared, so a resend after verification
        // would post the newer code.
        params.put("codeNum", codeCreatedNum);
        params.put("password", FuncUtil.getTextET(etPwd));

        // These logs record the phone number and code; the password is not logged here.
        LogU.i(TAG, "用户名:" + FuncUtil.getTextET(etPhoneNum));
        LogU.i(TAG, "验证码:" + codeCreatedNum);

        FinalHttp fh = new FinalHttp();
        fh.post(Consts.regist, params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                //提交完成返回的结果t
                LogU.i(TAG, "提交注册的结果为:" + t.toString());
                //解析注册结果
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    LogU.i(TAG, "JSONObj结果为:" + jsonObject.toString());
                    String statusRes = jsonObject.getString("status");
                    LogU.i(TAG, "myResult的结果为:" + statusRes);
                    // On "1" the flow continues straight into loginFun with the same phone number
                    // and password; any other status shows the server's info text.
                    if(statusRes.equals("1")){//注册成功
                        //接下来自动登录
                        loginFun();
                    }else{
                        //注册失败
                        String infoRes = jsonObject.getString("info");
                        FuncUtil.showToast(instance, "注册失败，" + infoRes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when "status" or "info" is missing, because getString throws
                    // for absent keys.
                    FuncUtil.showToast(instance,"数据异常，请稍后重试...");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
            }
        });
    }

    /**
     * 生成一个6位的随机数验证码
     * return 随机6位数字
     * */
    private String getCodeNum() {
        int digit ;
        StringBuilder buf = new StringBuilder();
        // nextInt(10) gives each digit from 0 to 9, e.g. 0, 4, 9, 2, 1, 3 becomes "049213",
        // leading zero kept.
        SecureRandom random = new SecureRandom();

        for (int i=0; i<6; i++){ //0-9生成
            digit = random.nextInt(10);
            buf.append(digit);
        }
        //返回结果
        return buf.toString();
    }

    /**
     * 登录方法
     */
    private void loginFun() {
        //设置请求参数
        AjaxParams params = new AjaxParams();
        // The phone number is read with getETContent and the password with getTextET, matching how
        // they are saved after login.
        params.put("phoneNum", FuncUtil.getETContent(etPhoneNum));
        params.put("password", FuncUtil.getTextET(etPwd));

        FinalHttp fh = new FinalHttp();
        fh.post(Consts.login, params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                // onStart shows the dialog and both completion callbacks dismiss it, so it does
                // not stay open after the request ends.
                super.onStart();
                //显示进度条
                dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                //隐藏进度条
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "登录返回的结果t:" + t.toString());
                //解析登录返回结果
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String loginStatus = jsonObject.getString("status");

                    // Only status "1" is treated as logged in; otherwise the server's info text is
                    // shown.
                    if (!FuncUtil.isNullOrEmpty(loginStatus) && loginStatus.equals("1")) {
                        //登录成功
                        FuncUtil.showToast(instance, "登录成功！");
                        //获取data块的值
                        Map<String, Object> resMap = JsonUtil.getMap(jsonObject.getString("data"));
                        //保存登录信息
                        FuncUtil.saveUserLoginInfoStr(instance, FuncUtil.getETContent(etPhoneNum), FuncUtil.getTextET(etPwd));
                        // Each key must be present, since a missing one makes get return null and
                        // toString throw; the catch below then shows the data error after the
                        // success toast and the saved login strings are already stored.
                        FuncUtil.saveUserInfo(instance, resMap.get("id").toString(),//用户id
                                resMap.get("isapplyjoin").toString(),//是否入驻过
                                resMap.get("sessionid").toString(),//sessionID
                                resMap.get("smprice").toString(),
                                resMap.get("username").toString(),//用户名
                                resMap.get("realname").toString(),//真名
                                resMap.get("tradenum").toString(),//交易单数
                                resMap.get("zonghe").toString(),//综合打分
                                resMap.get("manyidu").toString(),//满意度
                                resMap.get("shangmen").toString(),//上门速度
                                resMap.get("shuipin").toString(),//服务水平
                                resMap.get("taidu").toString(), //服务态度
                                resMap.get("avatar").toString(), //用户头像
                                resMap.get("good").toString(),//用户好评数
                                resMap.get("buyerstep").toString()//买家进度状态值
                        );

                        // Reads back the saved user id, which setAlias then uses as the push
                        // alias.
                        LogU.i(TAG, "userID为:" + FuncUtil.getUserID(instance));
                        LogU.i(TAG, "isApplyJoin为:" + FuncUtil.getIsApplyJoin(instance));
                        //极光推送 设置别名
                        setAlias(FuncUtil.getUserID(instance));
                        //进入首页
                        startActivity(new Intent(instance, HomeActivity.class));
                        // Closes registration so Back from the home screen does not return here.
                        finish();
                    }else {
                        //登录失败,解析失败信息
                        String errorStr = jsonObject.getString("info");
                        FuncUtil.showToast(instance, "登录失败，"+errorStr);
                    }
                } catch (Exception e) {
                    FuncUtil.showToast(instance, "数据异常，请稍后重试...");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                //隐藏进度条
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                FuncUtil.showToast(instance, "服务器异常，登录失败！");
                LogU.i(TAG, "登录返回的结果,失败信息t:" + t.toString());
            }
        });
    }

    /**
     * Handles the push service's answer to setAliasAndTags. Code 0 logs success; 6002, logged as a
     * timeout, reschedules the same alias through mRegistHandler while connected; any other code
     * is only logged. Repeated 6002 results keep retrying every minute.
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
                        // 1000 * 60 = 60000 ms delay; the alias travels in msg.obj so the handler
                        // can resend it unchanged.
                        mRegistHandler.sendMessageDelayed(mRegistHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        LogU.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    // Logs under an empty tag; the final log below repeats the message under
                    // "logs" for every code.
                    LogU.e("", logs);
            }
            LogU.e("logs", logs);
        }
    };
    /**
     * Created during field initialisation with no Looper argument, so it uses the Looper of the
     * thread that builds the Activity and runs alias requests there.
     */
    private final Handler mRegistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogU.i(TAG, "Set alias in handler.");
                    // Tags are passed as null; only the alias from the message is set, and the
                    // result returns to mAliasCallback, which may post this message again.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    LogU.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Rejects an empty alias or one that ExampleUtil.isValidTagAndAlias refuses, showing the check
     * text as a toast; valid aliases go through the handler so the first attempt and later retries
     * take the same path.
     */
    private void setAlias(String mAlias) {
        if (TextUtils.isEmpty(mAlias)) {
            FuncUtil.showToast(instance,"TextUtils.isEmpty(alias)");
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(mAlias)) {
            FuncUtil.showToast(instance,"!ExampleUtil.isValidTagAndAlias(alias)");
            return;
        }
        LogU.i("alias", mAlias);
        mRegistHandler.sendMessage(mRegistHandler.obtainMessage(MSG_SET_ALIAS, mAlias));
    }
}
