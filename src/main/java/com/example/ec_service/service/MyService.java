package com.example.ec_service.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyService extends Service {
	
	private final String TAG = "MyService";
	private MyBinder binder = new MyBinder(); 
	public static MyService instance;

	@Override
	public IBinder onBind(Intent intent) {
		
		LogU.i(TAG, "MyService中onBind");
		return binder;
	}
	
	public final class MyBinder extends Binder{
	     public MyService getService(){
	         return MyService.this;
	     }
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		LogU.i(TAG, "MyService中onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogU.i(TAG, "MyService中onStartCommand启动方法中");
		
		getUnreadNewsCount();
		getNewOrdersCount();
		
		return super.onStartCommand(intent, flags, startId);
	}

	private void getNewOrdersCount() {
		final AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getNewOrdersCount, params,  new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "22新订单个数返回的数据t:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString()); 
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					LogU.i(TAG, "33新订单个数解析结果为:"+jsonObject.toString());
					String status = jsonObject.getString("status");
					if(status.equals("1")){
						String data = jsonObject.getString("data");
						LogU.i(TAG, "44新订单data解析为:"+data);
						if(data != null && FuncUtil.isNotNull(data)){
							if(!data.equals("0")){
								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				LogU.i(TAG, "错误信息:"+"Throwable:"+t+",errorNo:"+errorNo+",strMsg:"+strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	
	}

	private void getUnreadNewsCount() {
		final AjaxParams params = new AjaxParams();
		params.put("sessionid", FuncUtil.getSessionID(instance));
		
		FinalHttp fh = new FinalHttp();
		fh.post(Consts.getUnreadNewsCount, params,  new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogU.i(TAG, "2未读消息返回的数据t:"+t.toString());
				JSONTokener jsonTokener = new JSONTokener(t.toString()); 
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					LogU.i(TAG, "3未读消息解析结果为:"+jsonObject.toString());
					String status = jsonObject.getString("status");
					if(status.equals("1")){
						String data = jsonObject.getString("data");
						LogU.i(TAG, "4未读消息data解析为:"+data);
						if(data != null && FuncUtil.isNotNull(data)){
							if(!data.equals("0")){
								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				LogU.i(TAG, "错误信息:"+"Throwable:"+t+",errorNo:"+errorNo+",strMsg:"+strMsg);
				FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LogU.i(TAG, "MyService中onDestroy");
	}
}
