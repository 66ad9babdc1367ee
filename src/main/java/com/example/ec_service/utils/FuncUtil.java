/*
 * Static helpers for an Android client, grouped by what they touch. Three near-identical methods
 * POST URL-encoded form data and return either the response body or a short code string. A set of
 * regex and length checks validates user input. Login credentials and profile fields are written
 * to the "login_info_str" and "user_info" preference files, read back by matching getters, and
 * wiped by setSPtoNULL on logout. The remaining helpers handle toasts, dialogs, notifications,
 * bitmaps, device queries and string masking. The toast and notification helpers keep static
 * fields, so every caller shares one Toast and one NotificationManager.
 */
package com.example.ec_service.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ec_service.R;
import com.example.ec_service.ui.LoginActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Everything here is static and is called directly on the class; the only shared state is the
 * toast and notification fields declared further down.
 */
public class FuncUtil {


    /**
     * Sends params as a UTF-8 form body and returns the body text only on HTTP 200. It returns
     * null on any other status or on an unexpected exception. A connect timeout returns "1", a
     * read timeout "2", and a refused host "3". Callers must therefore check for these
     * one-character codes before parsing the result as a response body.
     */
    public static String queryServer(Context context, String url, List<NameValuePair> params) {
        HttpPost request = new HttpPost(url);

        HttpClient httpClient = null;
        try {
            // The entity is set before the client exists, so a failure to encode the params falls
            // into the generic catch and returns null.
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            LogU.i("**请求地址为**curr Url:" + String.valueOf(request.getURI()));

            httpClient = new DefaultHttpClient();
            HttpParams requestParams = httpClient.getParams();
            // Both limits are in milliseconds, so a dead server costs at most about 10 s to
            // connect plus 10 s per stalled read.
            requestParams.setParameter("http.connection.timeout", 10000);
            requestParams.setParameter("http.socket.timeout", 10000);
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                // The return expression reads the whole body before the finally block runs, so
                // shutting down the connection manager afterwards does not cut off the content.
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            } else {
                // 当返回码不是200 ok的时候
                LogU.w(LoginActivity.class.getName(), "返回码为/："+ response.getStatusLine().getStatusCode());
                return null;
            }
        } catch (ConnectTimeoutException e) {
            String resultCode=String.valueOf(1);
            LogU.w(LoginActivity.class.getName(), "网络请求超时！");
            e.printStackTrace();
            return resultCode;
        } catch (SocketTimeoutException e) {
            String resultCode=String.valueOf(2);
            LogU.w(LoginActivity.class.getName(), "服务器响应超时！");
            e.printStackTrace();
            return resultCode;
        } catch (HttpHostConnectException e) {
            String resultCode=String.valueOf(3);
            LogU.w(LoginActivity.class.getName(), "服务器异常，请重试！");
            e.printStackTrace();
            return resultCode;
        } catch (Exception e) {
            LogU.w(LoginActivity.class.getName(), "请求过程中其他异常！");
            e.printStackTrace();
            return null;
        } finally {
            // httpClient stays null if encoding the entity failed, so this check avoids shutting
            // down a client that was never created.
            if (httpClient != null) {
                // A fresh DefaultHttpClient is built on every call, and shutting down its
                // connection manager here releases that call's pooled sockets.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Same contract and codes as queryServer: body on 200, null on other statuses or unexpected
     * errors, "1"/"2"/"3" on the timeout and connect failures. The only difference is that it also
     * logs the status reason phrase for non-200 responses.
     */
    public static String queryServer2(Context context, String url, List<NameValuePair> params) {
        HttpPost request = new HttpPost(url);
        HttpClient httpClient = null;
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            LogU.i("curr Url``/:" + String.valueOf(request.getURI()));

            httpClient = new DefaultHttpClient();
            HttpParams requestParams = httpClient.getParams();
            requestParams.setParameter("http.connection.timeout", 10000);
            requestParams.setParameter("http.socket.timeout", 10000);
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            } else {
                // 当返回码不是200 ok的时候
                LogU.w(LoginActivity.class.getName(), "返回码为getStatusCode``/："+ response.getStatusLine().getStatusCode());
                LogU.w(LoginActivity.class.getName(), "返回码为getReasonPhrase``/："+ response.getStatusLine().getReasonPhrase());
                return null;
            }
        } catch (ConnectTimeoutException e) {
            String resultCode=String.valueOf(1);
            LogU.w(LoginActivity.class.getName(), "网络请求超时！");
            e.printStackTrace();
            return resultCode;
        } catch (SocketTimeoutException e) {
            String resultCode=String.valueOf(2);
            LogU.w(LoginActivity.class.getName(), "服务器响应超时！");
            e.printStackTrace();
            return resultCode;
        } catch (HttpHostConnectException e) {
            String resultCode=String.valueOf(3);
            LogU.w(LoginActivity.class.getName(), "服务器异常，请重试！");
            e.printStackTrace();
            return resultCode;
        } catch (Exception e) {
            LogU.w(LoginActivity.class.getName(), "请求过程中其他异常！");
            e.printStackTrace();
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Same request and result codes as queryServer. It adds trace logs before and after execute,
     * which show whether the call got past the network step.
     */
    public static String queryServerDeptById(Context context, String url, List<NameValuePair> params) {
        HttpPost request = new HttpPost(url);

        HttpClient httpClient = null;
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            LogU.i("curr Url:" + String.valueOf(request.getURI()));

            httpClient = new DefaultHttpClient();
            HttpParams requestParams = httpClient.getParams();
            requestParams.setParameter("http.connection.timeout", 10000);
            requestParams.setParameter("http.socket.timeout", 10000);
            LogU.i("funcutilxx","111");
            HttpResponse response = httpClient.execute(request);
            // The response is logged only after execute returns, so this line never appears when
            // execute throws.
            LogU.i("funcutilxx","222--"+response+"---//---"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            } else {
                // 当返回码不是200 ok的时候
                LogU.w(LoginActivity.class.getName(), "返回码为：" + response.getStatusLine().getStatusCode());
                return null;
            }
        } catch (ConnectTimeoutException e) {
            String resultCode=String.valueOf(1);
            LogU.w(LoginActivity.class.getName(), "网络请求超时！");
            e.printStackTrace();
            return resultCode;
        } catch (SocketTimeoutException e) {
            String resultCode=String.valueOf(2);
            LogU.w(LoginActivity.class.getName(), "服务器响应超时！");
            e.printStackTrace();
            return resultCode;
        } catch (HttpHostConnectException e) {
            String resultCode=String.valueOf(3);
            LogU.w(LoginActivity.class.getName(), "服务器异常，请重试！");
            e.printStackTrace();
            return resultCode;
        } catch (Exception e) {
            LogU.w(LoginActivity.class.getName(), "请求过程中其他异常！");
            e.printStackTrace();
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Returns the MD5 of data as 32 lowercase hex characters, or "" if the MD5 algorithm cannot be
     * obtained. A null data throws at toCharArray.
     */
    public static String MD5Encrypt(String data){
        // 创建具有指定算法名称的信息摘要(md5加密方式)

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = data.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        // Each char is cast to its low eight bits instead of being encoded with a charset. Only
        // characters up to U+00FF map one-to-one onto the bytes that get hashed.
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        byte[] result = md5.digest(byteArray);
        // 将摘要转为十六进制字符串
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Masking with 0xff turns a signed byte into 0 to 255; for example, byte -1 becomes
            // 255, which renders as "ff".
            int val = result[i] & 0xff;// 提升位数
            // Values below 16 print as one hex digit, so a leading zero is added. For example, 10
            // becomes "0a", which keeps every byte at two characters and the total at 32.
            if (val < 16) {
                hexString.append("0");
            }
            // 将整数转化16进制 数字转化为字符串
            hexString.append(Integer.toHexString(val));
        }
        return hexString.toString();
    }


    /**
     * 判断字符串是否为空！
     * @param data
     */
    public static boolean isNullOrEmpty(String data){
        // Whitespace-only strings count as empty, so "   " returns true.
        return data == null || "".equals(data.trim());
    }


    /**
     * True only when the trimmed string is non-empty and is not the literal text "null". Values
     * such as " null " or "" therefore return false.
     */
    public static boolean isNotNull(String string) {
        return !((string == null || "".equals(string.trim())) || (string.trim().equals("null")));
    }

    /**
     * Same test as isNotNull but without trimming. " null " passes here, yet fails isNotNull, and
     * a blank string of spaces also passes here.
     */
    public static boolean isNotNullNoTrim(String string) {
        return !((string == null || "".equals(string)) || (string.equals("null")));
    }

    /**
     * True when the field's text is empty after trimming. A field holding only spaces counts as
     * empty.
     */
    public static boolean isNullOrEmpty(EditText et){
        return et.getText().toString().trim() == null || "".equals(et.getText().toString().trim());
    }

    /**
     * 判断对象是否为空！
     * @param object
     * @return 为空，true，不为空，false
     */
    public static boolean isNullOrEmpty(Object object){
        // "null".equals(object) matches only a String holding the text "null", and
        // object.equals("") matches only the empty String. Any other object type returns false
        // unless it is null.
        return object == null || "null".equals(object) || object.equals("");
    }

    /***
     * 判断用户姓名格式是否正确（2-10个数字字母中文字符,无空格）
     * @param UserName
     * @return true 格式正确 false格式错误
     */
    public static boolean isFormatUserName(String UserName) {
        // Allows 2 to 10 characters, each a letter, digit, underscore, hyphen or CJK character in
        // U+4E00 to U+9FA5. Spaces never match, so "ab c" fails.
        Pattern p = Pattern.compile("^([a-zA-Z0-9_-]|[\u4E00-\u9FA5]){2,10}$");
        Matcher m = p.matcher(UserName);
        return m.matches();
    }

    /***
     * 判断密码格式是否正确（6-18位，不含中文）
     * @param password
     * @return true 格式正确 false格式错误
     */
    public static boolean isFormatPassword(String password) {
        // The first character must be non-whitespace, followed by 5 to 17 characters outside
        // U+4E00 to U+9FA5, for 6 to 18 in total. "abc123" passes, while "abc12" is too short.
        // Characters after the first may include spaces.
        Pattern p = Pattern.compile("^[\\S][^\u4E00-\u9FA5]{5,17}$");
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /***
     * 判断用员工号格式是否正确（8位数字，无空格）
     * @param value
     * @return true 格式正确 false格式错误
     */
    public static boolean isNumber1(String value) {
        // 去处输入的值中包含的空格
        value = value.replace(" ", "");
        // Spaces are removed first, so "1234 5678" becomes "12345678" and passes, while seven or
        // nine digits fail.
        Pattern p = Pattern.compile("^\\d{8}$");
        Matcher m = p.matcher(value);
        return m.matches();
    }

    /***
     * 判断用员工号格式是否正确（必须是数字）
     * @param value
     * @return true 格式正确 false格式错误
     */
    public static boolean isNumber(String value) {
        // 去处输入的值中包含的空格
        value = value.replace(" ", "");
        // The star allows zero digits, so an empty string or a string of only spaces returns true.
        Pattern p = Pattern.compile("^[0-9]*$");
        Matcher m = p.matcher(value);
        return m.matches();
    }


    /***
     * 判断金额格式是否正确（数字，可带小数点）
     * @param value
     * @return true 格式正确 false格式错误
     */
    public static boolean isDecimal(String value) {
        // Accepts digits with an optional point and fraction, such as "12", "12." and "3.14", or a
        // leading point with digits, such as ".5". A lone "." and signed values such as "-1" are
        // rejected.
        return value.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    /***
     * 判断用员工号格式是否正确（必须是汉字）
     * @param value
     * @return true 格式正确 false格式错误
     */
    public static boolean isChinese(String value) {
        // 去处输入的值中包含的空格
        value = value.replace(" ", "");
        // This re-encodes the string with the platform default charset and decodes it back before
        // matching.
        value = new String(value.getBytes());
        Pattern p = Pattern
                .compile("[\u4E00-\u9FA5]+");
        Matcher m = p.matcher(value);
        return m.matches();
    }


    /***
     * 查询的条件是站点编号还是具体地址
     * @param searchKey
     * @return
     */
    public static String isStationNumOrAddress(String searchKey) {
        // The length test uses the raw searchKey while isNumber strips spaces. Exactly 8 digits
        // gives "stationNumber", any key containing a non-digit gives "address", and digits of
        // another length give "other". An empty key takes the "other" branch because isNumber("")
        // is true.
        String result = "other";
        if (searchKey.length() == 8) {
            if (FuncUtil.isNumber(searchKey)) {
                result = "stationNumber";
            } else {
                result = "address";
            }
        } else {
            if (FuncUtil.isNumber(searchKey)) {
                result = "other";
            } else {
                result = "address";
            }
        }
        return result;
    }

    /**
     * 分页游标，根据当前页page和每页显示条数计算
     * @param currPage
     * @param pageCount
     * @return
     */
    public static int calculateOffset(int currPage, int pageCount) {
        // Pages are 1-based; page 3 with 20 rows per page gives (3 - 1) * 20 = 40. Page 0 gives a
        // negative offset.
        return (currPage - 1) * pageCount;
    }

    /**
     * 隐藏键盘
     * @param context
     * @param editText
     * @param outsideView
     */
    public static void hintInputMethod(Context context, EditText editText, View outsideView) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cursor is hidden on editText, but the keyboard is dismissed through outsideView's
        // window token, so outsideView must be attached to the same window.
        editText.setCursorVisible(false);
        manager.hideSoftInputFromWindow(outsideView.getWindowToken(), 0);
    }

    /**
     * 显示提示对话框
     * @param title
     * @param msg
     * @param context
     */
    public static void showDialog(String title, String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) blocks the back button and outside touches, so the dialog closes
        // only through the positive button. The button's empty listener still dismisses the dialog
        // by the default AlertDialog behavior.
        builder.setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * 检查网络是否连接
     * */
    public static boolean isNetworkConnect(Context context) {
        boolean isConnect = false;
        // The system service is checked for null before use, so a missing ConnectivityManager
        // returns false instead of throwing.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            // True when there is an active network and it reports isAvailable(); with no active
            // network the method returns false.
            if (info != null && info.isAvailable()) {
                isConnect = true;
            }
        }
        return isConnect;
    }

    /**
     * 获取手机IMEI串号
     * @param context
     * @return
     */
    public static String getSysImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission, and the result can be null on
        // devices without telephony.
        return tm.getDeviceId();
    }

    /**
     *  取EditText内容
     * @param editText
     * @return
     */
    public static String getTextET(EditText editText){
        return editText.getText().toString().trim();
    }

    /**
     * 取TextView内容
     * @param textView
     * @return
     */
    public static String getTextTV(TextView textView){
        return textView.getText().toString().trim();
    }

    /**
     * Overwritten on every showNotification call; it holds only the most recent notification
     * object.
     */
    private static Notification notification;
    /**
     * Set by the first showNotification call and reused by cancelNotification, which does nothing
     * until a notification has been shown.
     */
    private static NotificationManager notificationManager;
    /**
     * 公用通知栏，以id区分通知
     */
    public static void showNotification(final Context context, final Intent intent,
                                        final int id, String tickerText, String tickerTitile, String tickerContent) {
        LogU.i("FuncUtil", "showNotification()");

        String ns = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) context.getSystemService(ns);
        // 显示在顶部通知栏中的图标
        int icon = R.drawable.logo;
        // 通知产生的时间，会在通知信息里显示
        long when = System.currentTimeMillis();
        notification = new Notification();
        notification.icon = icon;
        notification.tickerText = tickerText;
        notification.when = when;
        // DEFAULT_ALL turns on the default sound, vibration and lights, and FLAG_AUTO_CANCEL
        // removes the notification once the user taps it.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The application context is used so the PendingIntent does not hold on to the calling
        // Activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(),
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        // The custom layout replaces the standard content; the title and content strings go into
        // its two text views, while tickerText shows only in the status bar ticker.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_layout);
        rv.setImageViewResource(R.id.iv_notify_icon, R.drawable.logo);
        rv.setTextViewText(R.id.tv_notify_title, tickerTitile);
        rv.setTextViewText(R.id.tv_notify_content, tickerContent);
        notification.contentView = rv;

        notificationManager.notify(id, notification);
    }


    /**
     * 根据id取消通知
     */
    public static void cancelNotification(int id) {
        // Relies on the manager cached by showNotification; the id must match the one passed
        // there.
        if (null != notificationManager)
            notificationManager.cancel(id);
    }


    public static boolean validate(Context context, String phoneNum, String password) {// 验证
        boolean isValidate = false;
        // Both values are compared as-is, with no trimming, so a single space passes. A null
        // argument throws at equals.
        if (!phoneNum.equals("") && !password.equals("")) {

            isValidate = true;
        } else {
            FuncUtil.showToast(context, "账号或密码不能为空！！！");
        }
        return isValidate;
    }

    /**
     * 取时间内容
     *
     * @return
     */
    public static String formatDate() {
        // Returns the current local time as "yyyy-MM-dd HH:mm:ss". A new formatter is built on
        // each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Writes the raw username and password into "login_info_str". getSpUserName and getSpUserPwd
     * read these keys back, and setSPtoNULL clears them.
     */
    public static void saveUserLoginInfoStr(Context context,String userName, String password){
        SharedPreferences sp = context.getSharedPreferences("login_info_str", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("userNameStr", userName);
        editor.putString("passWordStr", password);
        // commit() writes synchronously before returning, so a getter called right after sees the
        // new values.
        editor.commit();
    }

    public static String getSpUserName(Context context){
        SharedPreferences sp = context.getSharedPreferences("login_info_str", Context.MODE_PRIVATE);
        return sp.getString("userNameStr", null);
    }

    public static String getSpUserPwd(Context context){
        SharedPreferences sp = context.getSharedPreferences("login_info_str", Context.MODE_PRIVATE);
        return sp.getString("passWordStr", null);
    }

    /**
     * 供刷新使用的存入用户信息
     * @param context
     * @param userId
     * @param applyjoin
     */
    public static void saveUserInfoRefresh(Context context,String userId, String applyjoin,String smprice,String username,String realname,String tradenum,
                                           String zonghe,String manyidu,String shangmen,String shuipin,String taidu,String avatar, String good, String buyerstep){
        // Writes the same "user_info" keys as saveUserInfo except "sessionID", so a refresh
        // updates the profile while keeping the current session.
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("userID", userId);
        editor.putString("isApplyJoin", applyjoin);
        editor.putString("smPrice", smprice);
        editor.putString("userName", username);
        editor.putString("realName", realname);
        editor.putString("tradeNum", tradenum);
        editor.putString("zonghe", zonghe);
        editor.putString("manyidu", manyidu);
        editor.putString("shangmen", shangmen);
        editor.putString("shuipin", shuipin);
        editor.putString("taidu", taidu);
        editor.putString("avatar", avatar);
        editor.putString("good",good);
        editor.putString("buyerStep",buyerstep);
        editor.commit();
    }

    /**
     * 存入用户信息
     * @param context
     * @param userId
     * @param applyjoin
     * @param sessionID
     */
    public static void saveUserInfo(Context context,String userId, String applyjoin,String sessionID,String smprice,String username,String realname,String tradenum,
                                    String zonghe,String manyidu,String shangmen,String shuipin,String taidu,String avatar, String good, String buyerstep) {
        LogU.i("FuncUtil", "1保存用户信息userID" + userId);
        LogU.i("FuncUtil", "2保存用户信息isApplyJoin" + applyjoin);
        // The session id value itself is not included in the log text.
        LogU.i("FuncUtil", "3保存用户信息sessionID");
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("userID", userId);
        editor.putString("isApplyJoin", applyjoin);
        editor.putString("sessionID", sessionID);
        editor.putString("smPrice", smprice);
        editor.putString("userName", username);
        editor.putString("realName", realname);
        editor.putString("tradeNum", tradenum);
        editor.putString("zonghe", zonghe);
        editor.putString("manyidu", manyidu);
        editor.putString("shangmen", shangmen);
        editor.putString("shuipin", shuipin);
        editor.putString("taidu", taidu);
        editor.putString("avatar", avatar);
        editor.putString("good",good);
        editor.putString("buyerStep",buyerstep);

        editor.commit();
    }

    /**
     * Updates only "isApplyJoin" and leaves the other profile keys untouched.
     */
    public static void saveIsApplyJoinInfo(Context context,String isApplyJoin){
        LogU.i("FuncUtil", "xxx保存用户信息isApplyJoin" + isApplyJoin);
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("isApplyJoin", isApplyJoin);
        editor.commit();
    }

    /**
     * 存储用户头像
     */
    public static void saveUserAvatar(Context context,String avatar){
        // Updates only "avatar". spGetPhoto reads "photo" from a different file, "login_state", so
        // it does not see this value.
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("avatar", avatar);
        editor.commit();
    }

    /**
     * Although the method is named saveUserName, it stores its argument under "realName", the key
     * read by getRealName, and leaves "userName" unchanged.
     */
    public static void saveUserName(Context context,String realName){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("realName", realName);
        editor.commit();
    }

    /**
     * Updates only "smPrice", which getSmPrice reads; the log label reuses the isApplyJoin
     * wording.
     */
    public static void saveReachMoney(Context context,String smPrice){
        LogU.i("FuncUtil", "xxx保存用户信息isApplyJoin" + smPrice);
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("smPrice", smPrice);
        editor.commit();
    }

    public static String getRealName(Context context){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("realName", null);
    }


    /**
     * Returns null when no login has been saved or after setSPtoNULL has run.
     */
    public static String getSessionID(Context context){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("sessionID", null);
    }

    /***
     * 登出后，将SharedPreferences中用户登录信息清空
     * @param context
     */
    public static void setSPtoNULL(Context context){
        // Putting null for a key removes it, so every "user_info" getter returns its null default
        // after this.
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("sessionID", null);
        editor.putString("userID", null);
        editor.putString("isApplyJoin", null);
        editor.putString("smPrice", null);
        editor.putString("userName", null);
        editor.putString("realName", null);
        editor.putString("tradeNum", null);
        editor.putString("zonghe", null);
        editor.putString("manyidu", null);
        editor.putString("shangmen", null);
        editor.putString("shuipin", null);
        editor.putString("taidu", null);
        editor.putString("avatar", null);
        editor.putString("good", null);
        editor.putString("buyerStep", null);
        editor.commit();

        // The second file holds the saved username and password, and clearing it afterwards
        // removes the stored credentials as well.
        editor = context.getSharedPreferences("login_info_str", Context.MODE_PRIVATE).edit();
        editor.putString("userNameStr", null);
        editor.putString("passWordStr", null);
        editor.commit();



    }

    public static String getIsApplyJoin(Context context){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("isApplyJoin", null);
    }

    public static String getBuyerStep(Context context){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("buyerStep", null);
    }

    public static String getUserID(Context context){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("userID", null);
    }


    public static String getSmPrice(Context context){
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("smPrice", null);
    }

    /*验证手机格式*/
    public static boolean isMobileNO(String mobiles) {
        // Accepts 11 digits beginning with 13, 15, 17 or 18. The 15 prefix rejects 154 because the
        // class [^4,\D] excludes 4, a comma and non-digits. For example, "13812345678" passes and
        // "15412345678" fails.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
        return mobiles.matches(telRegex);
    }

    /**
     * 验证身份证（15位或18位）
     * @param idCard
     * @return 有效：true，无效：false
     */
    public static boolean isIDCard(String idCard) {
        // The 15-digit form has a leading non-zero digit and 7 more digits, then a month 00 to 12,
        // a day from 00 to 31, and 3 digits.
        String idCard15 = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
        Pattern p15 = Pattern.compile(idCard15);
        Matcher m15 = p15.matcher(idCard.trim());

        // The 18-digit form has 6 digits after a non-zero first digit, then a year starting with 1
        // to 9, then the same month and day checks, then 3 digits and a final digit or X/x. The
        // day check allows 00, and [0|1|2] also admits the '|' character.
        String idCard18 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$";
        Pattern p18 = Pattern.compile(idCard18);
        Matcher m18 = p18.matcher(idCard.trim());
        // Both patterns run on the trimmed input, so surrounding spaces are ignored and either
        // length is accepted.
        return m15.matches() || m18.matches();
    }

    /**
     * @Title: isName @Description: 真实姓名验证（2 - 20字符，中文，可含间隔号·）
     *         @param @param strName @param @return 设定文件 @return Boolean
     */
    public static boolean isChineseName(String strName) {
        boolean isValide = false;
        if (!isNullOrEmpty(strName)) {
            // The length is checked on the trimmed text, so a single character fails before the
            // regex runs. The regex then allows 1 to 10 CJK characters per segment, with segments
            // joined by '·'. For example, "张三" passes and "张" fails.
            if (strName.trim().length() >= 2 && strName.trim().length() <= 20) {
                // 中文名字，可由间隔号·分隔成多段，每段1 - 10 个中文汉字
                String NamePattern = "[\u4e00-\u9fa5]{1,10}(?:·[\u4e00-\u9fa5]{1,10})*";
                Pattern pName = Pattern.compile(NamePattern);
                Matcher mName = pName.matcher(strName.trim());
                isValide = mName.matches();
            }
        }
        return isValide;
    }

    /**
     * A single Toast is shared by all callers. It keeps the Context from the first showToast call,
     * so a long-lived context is the one to pass first.
     */
    private static Toast mToast = null;

    /**
     * 吐司信息
     *
     * @param s
     */
    public static void showToast(Context context, String s) {
        // After the first call only the text changes, so rapid messages replace one another
        // instead of queueing up.
        if (mToast == null) {
            mToast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(s);
        }
        mToast.show();
    }



    /**
     * 保存图片到sdcard卡上
     *
     * @param pBitmap
     * @param fileName
     */
    public static void saveFile(Bitmap pBitmap, String fileName) {
        // Images go into FCXJ/photo under external storage, and mkdirs creates any missing parent
        // folders.
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/FCXJ/photo"); // 文件夹路径
        if (!file.exists()) {
            file.mkdirs();
        }
        // 绝对路径（文件夹路径+文件名）
        String filePathName = file.getAbsolutePath() + "/" + fileName;

        LogU.i("FuncUtil",
                "工具类中_1_保存图片的绝对路径为:" + filePathName);

        // This logs a fixed expected path for comparison with the path actually built above; it
        // does not affect what is written.
        LogU.i("FuncUtil",
                "工具类中_2_应该相等的绝对路径为:"
                        + Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/FCXJ/photo/xunjian2.jpg");

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePathName);
            // JPEG quality 50 trades detail for a smaller file. Any failure, including a null
            // bitmap, is logged and swallowed, so the caller cannot tell whether the save
            // succeeded.
            pBitmap.compress(CompressFormat.JPEG, 50, outputStream);
            outputStream.flush();
            LogU.i("FuncUtil",
                    "工具类中__保存图片到sdcard卡成功.");
        } catch (Exception ex) {
            LogU.i("FuncUtil",
                    "工具类中__保存图片到sdcard卡失败.");
            ex.printStackTrace();
        } finally {
            // The stream is closed in finally so the file handle is released even when compress
            // throws.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 判断sdcard是否存在
     *
     * @return
     */
    public static boolean externalMemoryAvailable() {
        // True only when the state is MEDIA_MOUNTED; read-only mounts return false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * view转换为bitamp对象
     *
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // An UNSPECIFIED spec with size 0 lets the view take its own wanted width and height,
        // which is needed for a view that has never been laid out on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The bitmap returned is the view's own drawing cache. It is tied to the view, so later
        // cache rebuilds or destroyDrawingCache calls can invalidate it.
        return view.getDrawingCache();
    }

    /***
     * 取用户头像
     * @param context
     * @return
     */
    public static String spGetPhoto(Context context){
        // Reads "photo" from the "login_state" file; nothing in this class writes that file, and
        // an absent value gives "".
        SharedPreferences login_state=context.getSharedPreferences("login_state", Context.MODE_PRIVATE);
        return login_state.getString("photo", "");
    }

    // 获取editText内容
    public static String getETContent(EditText etView) {
        return etView.getText().toString().trim();
    }

    /**
     * 去除开始时间的秒钟及年份 截取时间小时、分钟
     *
     * @param time
     *            添加时间
     * @return
     */
    public static String cutTimeStr(String time) {
        String curr_string = "";
        if (isNotNull(time)) {
            // For input shaped "yyyy-MM-dd HH:mm:ss", start is the index just past the first '-'
            // and end is the last ':'. The substring is therefore "MM-dd HH:mm", which is then
            // split on the space into "MM-dd\n HH:mm". Input without a '-', a ':' or a space
            // throws.
            int start = time.indexOf("-") + 1;
            int end = time.lastIndexOf(":");
            String curr_time = time.substring(start, end);
            String str[] = curr_time.split(" ");
            curr_string = str[0] + "\n " + str[1];
        } else {
            curr_string = "";
        }
        return curr_string;
    }

    /**
     * 去除开始时间的秒钟及年份 截取时间小时、分钟
     *
     * @param time
     *            添加时间
     * @return
     */
    public static String cutFinishedOrderTimeStr(String time) {
        String curr_string = "";
        if (isNotNull(time)) {
            // Uses the same cut as cutTimeStr but keeps the result on one line, for example "MM-dd
            // HH:mm".
            int start = time.indexOf("-") + 1;
            int end = time.lastIndexOf(":");

            curr_string = time.substring(start, end);
        } else {
            curr_string = "";
        }
        return curr_string;
    }

    /**
     * 对号码进行加密，号码隐藏4-7位
     *
     * @param phoneNum
     *          手机号码
     * @return
     */
    public static String encryptPhoneNum(String phoneNum) {
        // The first three and the last four characters of an 11-digit number are kept, so
        // "13812345678" becomes "138****5678". Inputs shorter than 7 characters throw.
        phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
        return phoneNum;
    }

    /**
     * 对支付宝账号进行加密，支付宝账号隐藏2-5位
     *
     * @param aliNum
     *          支付宝账号
     * @return
     */
    public static String encryptAliNum(String aliNum) {
        // Characters at indexes 2 to 5 are replaced, so "abcdefgh" becomes "ab****gh". The input
        // must have at least 6 characters.
        aliNum = aliNum.substring(0, 2) + "****" + aliNum.substring(6);
        return aliNum;
    }

    /**
     * 对支付宝账号进行加密，账号长度小于6的隐藏中间两位
     *
     * @param aliNum
     *          支付宝账号
     * @return
     */
    public static String encryptAliNumLessThan6(String aliNum) {
        // Characters at indexes 1 and 2 are replaced, so "abcde" becomes "a**de". The input needs
        // at least 3 characters.
        aliNum = aliNum.substring(0, 1) + "**" + aliNum.substring(3);
        return aliNum;
    }

    /**
     * 从一个Integer类型的集合中取最大值
     *
     * @param intList
     *          Integer类型的集合
     * @return
     *          集合中的最大值
     */
    public static Integer getMaxValueFromIntegerList(ArrayList<Integer> intList) {
        // The start value -1 is returned for an empty list and also when every element is below
        // -1. Null elements throw on unboxing.
        int maxValue = -1;
        for (int i = 0; i < intList.size(); i++) {
            if (maxValue < intList.get(i)) {
                maxValue = intList.get(i);
            }
        }

        return maxValue;
    }

    /**
     * 判断应用是否位于后台
     *
     * @param context
     * @return  true：位于后台，false：位于前台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. getRunningTasks is deprecated, and on newer Android
        // versions it may report only the caller's own tasks.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // True when the top task's top activity belongs to another package; an empty task list
            // counts as foreground.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置长度长度，主要用于密码
     * @param str
     * @return
     */
    public static boolean conStrLength(String str){
        boolean con;
        int strLength = str.length();
        // Accepts 6 to 16 characters inclusive, which is narrower than the 18-character upper
        // bound in isFormatPassword.
        if (strLength >= 6 && strLength <= 16){
            con = true;
        }else{
            con = false;
        }
        return con;
    }

    /**
     * 将图片下载后存储到SD卡
     */
    public static boolean saveImageFromInternet(String picURL, String imgName, Map<String, Bitmap> imgMap, int i) {
        boolean result = false;
        try {
            URL url;
            url = new URL(picURL);
            // The URL is opened and decoded on the calling thread, so this must not run on the
            // main thread.
            InputStream is = url.openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            File dirFile = new File(Environment.getExternalStorageDirectory().toString());

            if (!dirFile.exists()) {
                dirFile.mkdir();// 建立文件夹
            }
            // The file is written directly in the external storage root under imgName at JPEG
            // quality 100. If decodeStream returns null, compress throws, the exception is caught,
            // and the method returns false.
            File myCaptureFile = new File(Environment.getExternalStorageDirectory(), imgName);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 把数据写入文件

            bos.flush();
            bos.close();
            is.close();
            // true is set only after the flush and both closes succeed; any earlier exception
            // leaves the result false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * @return 获取手机所有信息
     */
    public static String getPhoneInfo() {
        String mPhoneInfo = "";
        // Builds a newline-separated report of android.os.Build fields, each prefixed with a
        // label; values absent on a device appear as Build's placeholder text.
        mPhoneInfo = "产品名称: " + android.os.Build.PRODUCT;
        mPhoneInfo += "\n制造商: " + android.os.Build.MANUFACTURER;
        mPhoneInfo += "\n手机型号: " + android.os.Build.MODEL;
        mPhoneInfo += "\nCPU型号: " + android.os.Build.CPU_ABI;
        mPhoneInfo += "\n标签: " + android.os.Build.TAGS;
        mPhoneInfo += "\nSDK版本: " + android.os.Build.VERSION.SDK;
        mPhoneInfo += "\n系统版本: " + android.os.Build.VERSION.RELEASE;
        mPhoneInfo += "\n设备驱动: " + android.os.Build.DEVICE;
        mPhoneInfo += "\n显示: " + android.os.Build.DISPLAY;
        mPhoneInfo += "\n品牌: " + android.os.Build.BRAND;
        mPhoneInfo += "\n主板: " + android.os.Build.BOARD;
        mPhoneInfo += "\n指纹: " + android.os.Build.FINGERPRINT;
        mPhoneInfo += "\nID: " + android.os.Build.ID;
        mPhoneInfo += "\n用户组: " + android.os.Build.USER;
        return mPhoneInfo;
    }


    /**
     * 判断微信客户端是否已安装
     * @return
     */
    public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
        // Both conditions must hold: the WeChat app is installed and its API level is supported.
        // If either is missing, the user gets a toast and the method returns false.
        boolean isPaySupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();

        if (!isPaySupported) {
            LogU.i("FuncUtil", "~~~~~~~~~~~~~~微信客户端未安装，请确认");
            showToast(context, "微信客户端未安装，请确认");
        }

        return isPaySupported;
    }

}
