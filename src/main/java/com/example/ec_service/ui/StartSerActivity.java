/*
 * Shows one service order passed in by Intent and walks it through three steps: start service,
 * finish service, then submit labour and material charges. A single action button posts to a
 * different server endpoint depending on the order's status string. Each success callback advances
 * that status locally, swaps the visible panels, highlights the matching step label and broadcasts
 * a refresh of the got-orders list. A status reply of "99" opens LoginActivity and finishes this
 * screen and other open ones. A phone dialog, a notify button and a picture grid that opens
 * ImagePagerActivity share the same click handler and the same loading dialog.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.imageUtil.MyGridAdapter;
import com.example.ec_service.imageUtil.NoScrollGridView;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class StartSerActivity extends Activity implements View.OnClickListener {
	private String TAG="StartSerActivity";
	/**
	 * Set at the start of initView so the anonymous HTTP callbacks and the dialog code can use the
	 * activity as a Context.
	 */
	private StartSerActivity instance;
	/**
	 * A new dialog is built on every showMyDialog call; onClick only dismisses whichever one this
	 * field last held.
	 */
	private Dialog phDialog;
	private TextView tvPhoneNum;
	private LinearLayout llPayNotice,llFixMoney,btBack,llStartPart01;
	private LinearLayout llServiceStep01,llServiceStep02;
	private ImageView btConnect,btNotify;
	private TextView tv01,tv02,tv03;
	/**
	 * The three step labels in step order. clearAllColor resets them all to the inactive colour
	 * before exactly one is highlighted.
	 */
	private ArrayList<TextView> tvList=new ArrayList<TextView>();
    private NoScrollGridView picsGridView;
	private RoundImageView ivHeader;
	private TextView tvOrderTime,tvOrderNum,tvCusName,tvRepairType,
                     tvAddress,tvDistrictName,tvReachTime,tvRemark;
	private Button btCall,btCancel,btStartService;
	private EditText etManualMoney,etMaterialMoney;
	/**
	 * Read from the "gotOrderInfo" extra. Its status string chooses the branch in onClick, and
	 * success callbacks overwrite it so the next click goes to the next endpoint.
	 */
	private Order serOrder;
	/**
	 * Filled in setData and used both as the dialog text and in the tel: URI.
	 */
	private String cusPhoneNum;
	/**
	 * One shared dialog for every request; callbacks check isShowing so it is never shown twice or
	 * dismissed when already hidden.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}
	private void initView(){
		// Assigned before anything else so the loading dialog below already gets a valid context.
		instance=this;
        /*不自动弹出键盘*/
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		/*得到intent数据*/
		serOrder=(Order)getIntent().getSerializableExtra("gotOrderInfo");
		// The extra must be present. Calling toString on a missing order throws here, before any
		// view is set up.
		LogU.i(TAG,"传过来的order遍历:"+serOrder.toString());
		loadingDialog=new LoadingDialog(instance);
		loadingDialog.setText("正在提交，请稍后...");
		/*输入维修工费用部分(整体)*/
		llFixMoney=(LinearLayout)findViewById(R.id.ll_orderDetail_writeFixMoney);
		/*开始服务界面的部分01(客户部分)*/
		llStartPart01=(LinearLayout)findViewById(R.id.ll_startSer_part01);
		/*支付通知付部分*/
		llPayNotice=(LinearLayout)findViewById(R.id.ll_startSer_payNotice);
		/*开始服务第一步*/
		llServiceStep01=(LinearLayout)findViewById(R.id.ll_startSer_serviceSetp01);
		llServiceStep02=(LinearLayout)findViewById(R.id.ll_startSer_serviceSetp02);
		btBack=(LinearLayout)findViewById(R.id.ll_orderDetail_01_back);
		btConnect=(ImageView)findViewById(R.id.iv_startSer_connect);
		btNotify=(ImageView)findViewById(R.id.iv_startSer_notify);
		btStartService=(Button)findViewById(R.id.bt_startSer_startService);
		picsGridView=(NoScrollGridView)findViewById(R.id.gv_startSer_images);
		// A transparent selector means tapped picture cells show no pressed highlight.
		picsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		/*人工费*/
		etManualMoney=(EditText)findViewById(R.id.et_startSer_manualMoney);
		/*材料费*/
		etMaterialMoney=(EditText)findViewById(R.id.et_startSer_materialMoney);
		ivHeader=(RoundImageView)findViewById(R.id.iv_startSer_header);
        /*下单时间*/
		tvOrderTime=(TextView)findViewById(R.id.tv_startSer_date);
        /*订单号*/
		tvOrderNum=(TextView)findViewById(R.id.tv_startSer_orderNum);
		tvCusName=(TextView)findViewById(R.id.tv_startSer_cusName);
		tvRepairType=(TextView)findViewById(R.id.tv_startSer_repairType);
		tvAddress=(TextView)findViewById(R.id.tv_startSer_address);
		tvDistrictName=(TextView)findViewById(R.id.tv_startSer_districtName);
		tvReachTime=(TextView)findViewById(R.id.tv_startSer_reachtime);
		tvRemark=(TextView)findViewById(R.id.tv_startSer_remark);
		/*开始服务TV*/
		tv01=(TextView)findViewById(R.id.tv_startSer_tv01);
		tv02=(TextView)findViewById(R.id.tv_startSer_tv02);
		tv03=(TextView)findViewById(R.id.tv_startSer_tv03);
		// Insertion order must match step order, because the code reaches the labels as tv01, tv02
		// and tv03 for statuses 2, 3 and 4.
		tvList.add(tv01);
		tvList.add(tv02);
		tvList.add(tv03);
		// Needs both serOrder and the looked-up views, so it has to follow the findViewById calls
		// above.
		setSelectorType();
		//添加单击监听器
		btBack.setOnClickListener(this);
		btConnect.setOnClickListener(this);
		btNotify.setOnClickListener(this);
		btStartService.setOnClickListener(this);
		// Runs after the listeners are set, so the notify button's clickable state chosen in
		// setData is the one that lasts.
		setData();
	}
	/**
	 * Parses the status as an int, so a non-numeric status throws NumberFormatException. For
	 * example "3" hides step 1, shows step 2, sets the button text and highlights tv02. Statuses
	 * outside 2 to 4 keep the layout defaults.
	 */
	private void setSelectorType(){
		int statusFlag=Integer.parseInt(serOrder.getOrderStatus());
		LogU.i(TAG,"订单状态值为:"+statusFlag);
		switch (statusFlag) {
		case 2:
			btStartService.setText("开始服务");
			clearAllColor();
			tv01.setTextColor(0xffff6666);
			break;
       case 3:
    	    btStartService.setText("服务完成");
			clearAllColor();
			llServiceStep01.setVisibility(View.GONE);
			llServiceStep02.setVisibility(View.VISIBLE);
			tv02.setTextColor(0xffff6666);
			break;
		case 4:
			btStartService.setText("提交维修金额");
			/*客户信息部分隐藏*/
			llStartPart01.setVisibility(View.GONE);
			llServiceStep02.setVisibility(View.GONE);
			llPayNotice.setVisibility(View.VISIBLE);
			llFixMoney.setVisibility(View.VISIBLE);
			clearAllColor();
			tv03.setTextColor(0xffff6666);
			break;
		default:
			break;
		}
	}
	private void clearAllColor(){
		// Uses the same inactive colour for all three labels; callers then set one label to the
		// highlight colour.
		for (int i = 0; i < tvList.size(); i++) {
			tvList.get(i).setTextColor(0xff9e9e9e);
		}
	}
	/*设置数据*/
	private void setData(){
		// Copies order fields straight into the views. Any field may be null, which TextView shows
		// as empty.
		tvCusName.setText(serOrder.getOrderCustomerName());
		tvOrderNum.setText(serOrder.getOrderNum());
		/*剪切订单时间*/
		tvOrderTime.setText(FuncUtil.cutFinishedOrderTimeStr(serOrder.getOrderDate()));
		tvAddress.setText(serOrder.getOrderAddress());
		tvDistrictName.setText(serOrder.getOrderDistrictName());
		tvReachTime.setText(serOrder.getOrderReachTime());
		tvRemark.setText(serOrder.getOrderRemark());
		tvRepairType.setText(serOrder.getOrderRepairType());
		cusPhoneNum=serOrder.getOrderCusPhoneNum();
	    // The header image URL is Consts.baseUrl followed by the order's relative header path.
	    Picasso.with(instance).load(Consts.baseUrl+serOrder.getOrderCusHeaderUrl()).into(ivHeader);
	    /*设置是否屏蔽通知过*/
		if(FuncUtil.isNotNullNoTrim(serOrder.getOrderIsMsged())&&serOrder.getOrderIsMsged().equals("0")){
			btNotify.setSelected(false);
		}else {
			btNotify.setClickable(false);
			btNotify.setSelected(true);
		}
		// Pictures arrive as one string. For example "a.jpg|b.jpg" becomes "a.jpg,b.jpg" and
		// splits into two grid entries. When the raw string is empty, the grid keeps its layout
		// visibility.
		String rawPicStr=serOrder.getOrderDesPics();
		LogU.i(TAG,"-----取出来的图片字符串为:"+rawPicStr);
		/*不是空值*/
		if(FuncUtil.isNotNullNoTrim(rawPicStr)){
			LogU.i(TAG,"-----图片数组地址为:"+rawPicStr);
			//把分隔符"|"换成","
			String picArrStr=rawPicStr.replace("|", ",");
			//如果图片字符串不为空
			if(FuncUtil.isNotNull(picArrStr)){
				picsGridView.setVisibility(View.VISIBLE);
				//切出来后的图片数组
				final String[] picArr=picArrStr.split(",");
				picsGridView.setAdapter(new MyGridAdapter(picArr, instance));
				picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id){
						imageBrowser(position,picArr);
						
					}});			
			}else{
				picsGridView.setVisibility(View.GONE);
			}
		}	
	}
	/*查看大图**/
	private void imageBrowser(int position,String[] urls) {
		// Passes the whole URL array plus the tapped index so the pager can open on that picture
		// and still page through the others.
		Intent intent = new Intent(instance, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	@Override
	public void onClick(View view) {
		// Handles the activity's own views and also the dialog's buttons, since initDialogView
		// registers this activity as their listener.
		switch(view.getId()){
		case R.id.ll_orderDetail_01_back:
			finish();
			break;
		/*弹出联系客户的对话框*/
		case R.id.iv_startSer_connect:
			showMyDialog();
			break;
		case R.id.iv_startSer_notify:
        	notifyIsMsg();
			break;
		case R.id.bt_startSer_startService:
			/*开始服务状态的情况*/
			if(serOrder.getOrderStatus().equals("2")){
			  // Every step sends the order id together with the stored session id.
			  AjaxParams params=new AjaxParams();
			  /*订单ID*/
			  params.put("id",String.valueOf(serOrder.getOrderID()));	
			  params.put("sessionid", FuncUtil.getSessionID(instance));
			  FinalHttp fh=new FinalHttp();
			  fh.post(Consts.startService, params, new AjaxCallBack<Object>(){
				@Override
				public void onStart() {
					super.onStart();
					// The guards against null and already-shown keep repeated onStart calls from
					// stacking the dialog.
					if(loadingDialog!=null&&!loadingDialog.isShowing()){
						loadingDialog.show();
					}
				}

				@Override
				public void onSuccess(Object t) {
						super.onSuccess(t);
						// Dismissed before parsing, so the dialog also closes when the body is not
						// valid JSON.
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					LogU.i(TAG, "开始服务返回的数据t:"+t.toString());
					JSONTokener jsonTokener=new JSONTokener(t.toString());
					try {
						// A reply that is not a JSON object fails this cast, and a missing
						// "status" key throws in getString. Both land in the catch block, which
						// shows the data-error toast.
						JSONObject jsonObject=(JSONObject)jsonTokener.nextValue();
						String startSerResult=jsonObject.getString("status");
						// Status "1" moves the order to "3" and mirrors case 3 of setSelectorType,
						// so the next click posts to finishService.
						if(!FuncUtil.isNullOrEmpty(startSerResult)&&startSerResult.equals("1")){
							/*服务成功*/
							btStartService.setText("服务完成");
							serOrder.setOrderStatus("3");
							clearAllColor();
		                    tv02.setTextColor(0xffff6666);
		                    llServiceStep01.setVisibility(View.GONE);
		                    llServiceStep02.setVisibility(View.VISIBLE);
							// Tells other screens to reload the got-orders list, since this
							// order's status changed on the server.
							Intent intent=new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
							sendBroadcast(intent);
						}else if(!FuncUtil.isNullOrEmpty(startSerResult)&&startSerResult.equals("99")){
							String infoStr=jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
							startActivity(new Intent(instance, LoginActivity.class));
							if(MineActivity.instance!=null){
								MineActivity.instance.finish();
							}
							if(HomeActivity.instance!=null){
								HomeActivity.instance.finish();
							}
							finish();
						}else{
							// Any other status shows the server's "info" text. A missing "info"
							// key throws and falls to the catch block.
							String infoStr=jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
						}
					} catch (Exception e) {
						FuncUtil.showToast(instance, "数据异常，请稍后重试...");
						e.printStackTrace();
					}
				}	  
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On network or server failure only the toast and log appear; serOrder and
						// the layout stay unchanged, so the same click can be retried.
						super.onFailure(t, errorNo, strMsg);
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					LogU.i(TAG, "错误信息:Throwable:"+t+",errorNo:"+errorNo+",strMsg:"+strMsg);
					FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
				}});
			    /*服务完成*/
			}else if(serOrder.getOrderStatus().equals("3")){
			  AjaxParams params=new AjaxParams();
			  /*订单ID*/
			  params.put("id",String.valueOf(serOrder.getOrderID()));	
			  params.put("sessionid", FuncUtil.getSessionID(instance));
			  FinalHttp fh=new FinalHttp();
			  fh.post(Consts.finishService, params, new AjaxCallBack<Object>(){
				@Override
				public void onStart() {
					super.onStart();
					if(loadingDialog!=null&&!loadingDialog.isShowing()){
						loadingDialog.show();
					}
				}

				@Override
				public void onSuccess(Object t) {
						super.onSuccess(t);
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					LogU.i(TAG, "结束服务返回的数据t:"+t.toString());
					JSONTokener jsonTokener=new JSONTokener(t.toString());
					try {
						JSONObject jsonObject=(JSONObject)jsonTokener.nextValue();
						String status=jsonObject.getString("status");
						if(!FuncUtil.isNullOrEmpty(status)&&status.equals("1")){
							/*服务成功*/
							btStartService.setText("提交维修金额");
							/*设置订单状态为4*/
							serOrder.setOrderStatus("4");
							llStartPart01.setVisibility(View.GONE);
							llPayNotice.setVisibility(View.VISIBLE);
							llFixMoney.setVisibility(View.VISIBLE);
							llServiceStep02.setVisibility(View.GONE);
							clearAllColor();
							tv03.setTextColor(0xffff6666);
							Intent intent=new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
							sendBroadcast(intent);
						}else if(!FuncUtil.isNullOrEmpty(status)&&status.equals("99")){
							String infoStr=jsonObject.getString("info");
							FuncUtil.showToast(instance, infoStr);
							startActivity(new Intent(instance, LoginActivity.class));
							if(MineActivity.instance!=null){
								MineActivity.instance.finish();
							}
							if(HomeActivity.instance!=null){
								HomeActivity.instance.finish();
							}
							finish();
						}else{
							String infoStr=jsonObject.getString("info");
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
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					LogU.i(TAG, "错误信息:Throwable:"+t+",errorNo:"+errorNo+",strMsg:"+strMsg);
					FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
				}});
			    /*提交维修金额*/
			}else if(serOrder.getOrderStatus().equals("4")){
				/*先判断人工费是否填写，为空或是无效值不提交*/
				if(!FuncUtil.isDecimal(FuncUtil.getETContent(etManualMoney))){
					FuncUtil.showToast(instance, "亲，请输入人工费用吧~");
					return;
				}
				/*先判断材料费是否填写，为空或是无效值不提交*/
				if(!FuncUtil.isDecimal(FuncUtil.getETContent(etMaterialMoney))){
					FuncUtil.showToast(instance, "亲，请输入材料费用吧~");
					return;
				}
				//合格的值情况
				String strManMoney=FuncUtil.getETContent(etManualMoney);
				// The parse is reached only after isDecimal has accepted the same text.
				double dManM=Double.parseDouble(strManMoney);
				String strMaterMoney=FuncUtil.getETContent(etMaterialMoney);
				double dMaterM=Double.parseDouble(strMaterMoney);				
				LogU.i(TAG, "***11人工费dManM:"+dManM);
				LogU.i(TAG, "***11材料费dMaterM:"+dMaterM);
				LogU.i(TAG, "***11和值为:"+(dManM+dMaterM));
				// Rejects a zero total, so 0 and 0 is refused while 50 and 0 is sent.
				if((dManM+dMaterM)<=0){
					FuncUtil.showToast(instance, "亲，您真不收手工费么？");
					return;
				}				
				/*开始提交数据*/
				AjaxParams params=new AjaxParams();
				// The values sent come from getTextET, not from the doubles parsed above.
				params.put("workprice", FuncUtil.getTextET(etManualMoney));
				params.put("materialprice", FuncUtil.getTextET(etMaterialMoney));
				LogU.i(TAG, "***22人工费:"+FuncUtil.getTextET(etManualMoney));
				LogU.i(TAG, "***22材料费:"+FuncUtil.getTextET(etMaterialMoney));
				/*订单ID*/
				params.put("id", String.valueOf(serOrder.getOrderID()));
				params.put("sessionid", FuncUtil.getSessionID(instance));
				FinalHttp fh=new FinalHttp();
				fh.post(Consts.submitExpense, params, new AjaxCallBack<Object>(){
					@Override
					public void onStart() {
						super.onStart();
						// Shows the dialog without the isShowing guard the other requests use.
						loadingDialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						LogU.i(TAG, "修改价格提交后返回的数据:"+t.toString());
						JSONTokener jsonTokener=new JSONTokener(t.toString());
						try {
							JSONObject jsonObject=(JSONObject)jsonTokener.nextValue();
							String res=jsonObject.getString("status");
							if(!FuncUtil.isNullOrEmpty(res)&&res.equals("1")){
								/*提交成功*/
								FuncUtil.showToast(instance, "提交完成！");
								/*设置订单状态为5*/
								serOrder.setOrderStatus("5");
								// The order is set to "5", the list refresh is broadcast, and the
								// screen closes. There is no later step on this screen.
								Intent intent=new Intent();
								intent.setAction(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);								
								sendBroadcast(intent);
								finish();
							}else if(!FuncUtil.isNullOrEmpty(res)&&res.equals("99")){
								String infoStr=jsonObject.getString("info");
								FuncUtil.showToast(instance, infoStr);
								startActivity(new Intent(instance, LoginActivity.class));
								if(MineActivity.instance!=null){
									MineActivity.instance.finish();
								}
								if(HomeActivity.instance!=null){
									HomeActivity.instance.finish();
								}
								finish();
							}else{
								String infoStr=jsonObject.getString("info");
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
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						FuncUtil.showToast(instance, "服务器异常，提交失败！");
					}});
			}else{
				// Any other status, such as "5" or an unknown value, is only logged and shown as a
				// toast.
				LogU.i(TAG, "订单状态为:"+serOrder.getOrderStatus());
				FuncUtil.showToast(instance, "else订单状态为:"+serOrder.getOrderStatus());
			}
			break;
        /*点击取消按钮*/		
		case R.id.bt_pop_cs_dialog_cancel:
			if(phDialog!=null&&phDialog.isShowing()){
				phDialog.dismiss();
			}
			break;
		case R.id.bt_pop_cs_dialog_call:
			/*拨打电话*/
			Intent phoneIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+cusPhoneNum));
			startActivity(phoneIntent);
			if(phDialog!=null&&phDialog.isShowing()){
				phDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	/*通知客户屏蔽以后信息方法**/
	private void notifyIsMsg(){
		  // Sends the session id and order id as query parameters of a GET. The log line below
		  // leaves the session id out.
		  FinalHttp fh=new FinalHttp();
		  LogU.i(TAG, "访问路径为:" + Consts.sendMsg2User + "?id="+serOrder.getOrderID());
		  fh.get(Consts.sendMsg2User + "?sessionid="
		+FuncUtil.getSessionID(instance)+"&id="+serOrder.getOrderID(), new AjaxCallBack<Object>(){
			@Override
			public void onStart() {
				super.onStart();
				if(loadingDialog!=null&&!loadingDialog.isShowing()){
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			LogU.i(TAG, "msg2User返回的数据t:"+t.toString());
			JSONTokener jsonTokener=new JSONTokener(t.toString());
			try {
				JSONObject jsonObject=(JSONObject)jsonTokener.nextValue();
				String status=jsonObject.getString("status");
				// On success the button gets the same disabled, selected state setData gives
				// orders that are already notified, which blocks a second notification.
				if(FuncUtil.isNotNullNoTrim(status)&&status.equals("1")){
					/*通知成功*/
					FuncUtil.showToast(instance, jsonObject.getString("info"));
					btNotify.setClickable(false);
					btNotify.setSelected(true);
				}else if(FuncUtil.isNotNullNoTrim(status)&&status.equals("99")){
					String infoStr=jsonObject.getString("info");
					FuncUtil.showToast(instance, infoStr);
					startActivity(new Intent(instance, LoginActivity.class));
					// Here "99" finishes only HomeActivity, if alive, and this activity before the
					// login screen takes over.
					if(HomeActivity.instance!=null){
						HomeActivity.instance.finish();
					}
					finish();
				}else{
					String infoStr=jsonObject.getString("info");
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
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			LogU.i(TAG, "错误信息:Throwable:"+t+",errorNo:"+errorNo+",strMsg:"+strMsg);
			FuncUtil.showToast(instance, "服务器异常，请稍后再试！");
		}});	
	}
	/*连接客户操作界面Dialog**/
	private void showMyDialog(){
		// Built fresh on each call, and initDialogView rebinds btCall, btCancel and tvPhoneNum to
		// this new dialog's views.
		phDialog=new Dialog(instance);
		phDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		phDialog.setContentView(R.layout.pop_call_phone_dialog);
		initDialogView(phDialog);
		Window dialogWindow = phDialog.getWindow(); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值 
	    // The dialog is centred both ways and sized to its content.
	    dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
	    dialogWindow.setAttributes(lp);
		/* 展示对话框 */
		phDialog.show();
	}
	/* 初始化Dialog控件 */
	private void initDialogView(Dialog dialog) {
		btCall = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_call);
		btCancel = (Button) dialog.findViewById(R.id.bt_pop_cs_dialog_cancel);
		tvPhoneNum=(TextView)dialog.findViewById(R.id.tv_cs_phoneNum);
		// Clicks on these buttons go to this activity's onClick, which tells them apart by view
		// id.
		btCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		tvPhoneNum.setText(cusPhoneNum);
		tvPhoneNum.setVisibility(View.VISIBLE);
	}
}
