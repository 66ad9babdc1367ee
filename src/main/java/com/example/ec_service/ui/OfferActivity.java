/*
 * Shows one order's quote page. The Order passed as the newOrderInfo extra supplies the order ID:
 * setData fetches the order's details and fills the views, and the submit button posts a quote for
 * the same ID. Both requests send the session ID and share one LoadingDialog. Both treat status 1
 * as success. Status 99 returns the user to login and also finishes any live MineActivity and
 * HomeActivity; any other status shows the server's info text. The receiveorder field decides
 * whether the submit button works. A successful submit broadcasts REFRESH_GOT_ORDERS_LIST and
 * closes the page. Tapping a picture opens ImagePagerActivity at that picture.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.imageUtil.MyGridAdapter;
import com.example.ec_service.imageUtil.NoScrollGridView;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 报价页面
 *
 */
public class OfferActivity extends Activity implements View.OnClickListener {
    private final String TAG = "OfferActivity";

    private LinearLayout btBack;
    /**
     * Filled only when the response carries image paths; tapping a cell opens the pager at that
     * index.
     */
    private NoScrollGridView picsGridView;
    private RoundImageView ivCusHeader;
    private TextView tvCusName, tvOrderNum, tvOrderTime, tvRepairType, tvReachTime, tvRemark, tvPriceInfo, tvProName, tvChongzhi;
    /**
     * Its text comes from the server's button field, and it is clickable only when receiveorder is
     * not 0.
     */
    private Button btSubmit;
    /**
     * Visible only when receiveorder is 0.
     */
    private RelativeLayout rlInfo02;
    private Dialog bigPicDialog;
    private ImageView ivBigPic;

    /**
     * Read once in initView and must be non-null, since toString and getOrderID are called on it
     * with no check.
     */
    private Order serOrder;

    private OfferActivity instance;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        instance = this;

        // The caller must put a serializable Order under this key, or the cast fails.
        serOrder = (Order) getIntent().getSerializableExtra("newOrderInfo");

        LogU.i(TAG, "_____报价界面传过来的对象为:" + serOrder.toString());

        dialog = new LoadingDialog(instance);
        dialog.setText("拼命加载中...");

        // 图片
        picsGridView = (NoScrollGridView) this.findViewById(R.id.gv_offer_images);
        picsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 不显示点击item时的背景

        ivCusHeader = (RoundImageView) this.findViewById(R.id.iv_offer_cusHeader);
        tvCusName = (TextView) this.findViewById(R.id.tv_offer_cusName);
        tvOrderNum = (TextView) this.findViewById(R.id.tv_offer_orderNum);
        tvOrderTime = (TextView) this.findViewById(R.id.tv_offer_orderTime);
        tvRepairType = (TextView) this.findViewById(R.id.tv_offer_repairType);
        tvReachTime = (TextView) this.findViewById(R.id.tv_offer_reachTime);
        tvRemark = (TextView) this.findViewById(R.id.tv_offer_remark);
        tvPriceInfo = (TextView) this.findViewById(R.id.tv_offer_priceInfo);
        tvChongzhi = (TextView) this.findViewById(R.id.tv_offer_chongZhi);
        tvProName = (TextView) this.findViewById(R.id.tv_offer_proName);

        btBack = (LinearLayout) this.findViewById(R.id.ll_offer_back);
        rlInfo02 = (RelativeLayout) this.findViewById(R.id.rl_offer_info02);
        btSubmit = (Button) this.findViewById(R.id.bt_offer_submit);

        // All three clicks go to onClick, which tells them apart by view ID.
        btBack.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        tvChongzhi.setOnClickListener(this);

        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        AjaxParams params = new AjaxParams();
        // The order ID is sent as a string form field along with the session ID.
        params.put("id", String.valueOf(serOrder.getOrderID()));
        params.put("sessionid", FuncUtil.getSessionID(instance));

        FinalHttp fh = new FinalHttp();
        String url = Consts.offerMoneyInfo;
        fh.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // There is no null check here; initView creates the dialog before it calls
                // setData.
                dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "报价返回的数据t:" + t.toString());

                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String res = jsonObject.getString("status");
                    if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
                        String dataStr = jsonObject.getString("data");
                        // Every key read below must be present in the map, because toString on a
                        // missing value throws. The catch then shows the generic toast, and views
                        // after the failing line stay unfilled.
                        Map<String, Object> resMap = JsonUtil.getMap(dataStr);

                        LogU.i(TAG, "Map的长度为:" + resMap.size());
                        tvCusName.setText(resMap.get("realname").toString());// 客户名称
                        tvOrderNum.setText(resMap.get("orderid").toString());// 订单号
                        tvOrderTime.setText(resMap.get("createtime").toString());// 下单时间
                        // Joins communityaddr and community with two spaces, then appends address
                        // with no separator.
                        tvProName.setText(resMap.get("communityaddr").toString() + "  " + resMap.get("community").toString() + resMap.get("address").toString());// 小区名称
                        tvReachTime.setText(resMap.get("booktime").toString());
                        tvRemark.setText(resMap.get("content").toString());// 订单描述
                        String percentStr = resMap.get("percent").toString();// 在线支付率
                        String receiveOrderNum = resMap.get("todaycount").toString();
                        // With percent "80%" and todaycount "3", the text ends in 今日可抢单3次。. When
                        // todaycount is "99", the count sentence is left out.
                        if (receiveOrderNum.equals("99")) {
                            tvPriceInfo.setText("您的在线支付率为" + percentStr + "。");
                        } else {
                            tvPriceInfo.setText("您的在线支付率为" + percentStr + "，今日可抢单" + receiveOrderNum + "次。");
                        }
                        tvRepairType.setText(resMap.get("brand").toString() + "  " + resMap.get("brand1").toString());// 报修品牌
                        // Picasso loads the picture asynchronously into the round header. The
                        // avatar value is appended to Consts.baseUrl as it is, with nothing added
                        // between them.
                        Picasso.with(instance).load(Consts.baseUrl + resMap.get("avatar").toString()).into(ivCusHeader);
                        if (resMap.get("receiveorder").toString().equals("0")) {
                            // A non-clickable button does not reach onClick, so submitOfferMoney
                            // cannot run from it.
                            btSubmit.setBackgroundColor(Color.LTGRAY);
                            btSubmit.setClickable(false);
                            btSubmit.setText(resMap.get("button").toString());
                            rlInfo02.setVisibility(View.VISIBLE);
                        } else {
                            // Only clickability is restored here; the background color is not
                            // changed in this branch.
                            btSubmit.setClickable(true);// 设置按钮可点击
                            btSubmit.setText(resMap.get("button").toString());
                            rlInfo02.setVisibility(View.GONE);
                        }

                        String rawPicStr = resMap.get("image").toString();
                        LogU.i(TAG, "-----取出来的图片字符串为:" + rawPicStr);
                        // If this check fails, the grid keeps the visibility it already has.
                        if (FuncUtil.isNotNullNoTrim(rawPicStr)) {
                            LogU.i(TAG, "-----图片数组地址为:" + rawPicStr);
                            // Paths arrive separated by | and are rewritten to commas before the
                            // split, so "a|b" becomes {"a", "b"}. The array is final because the
                            // click listener captures it.
                            final String picArrStr = rawPicStr.replace("|", ",");
                            if (FuncUtil.isNotNull(picArrStr)) {
                                picsGridView.setVisibility(View.VISIBLE);
                                final String[] picArr = picArrStr.split(",");
                                // Unlike the avatar, these paths are passed on without the baseUrl
                                // prefix.
                                picsGridView.setAdapter(new MyGridAdapter(picArr, instance));
                                picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        // The grid position is the same as the index into picArr,
                                        // so the pager opens on the tapped picture.
                                        imageBrowser(position, picArr);
                                    }
                                });
                            } else {
                                picsGridView.setVisibility(View.GONE);
                            }
                        }
                    } else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
                        String infoStr = jsonObject.getString("info");
                        FuncUtil.showToast(instance, infoStr);
                        startActivity(new Intent(instance, LoginActivity.class));
                        if (MineActivity.instance != null) {
                            MineActivity.instance.finish();
                        }

                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.finish();
                        }

                        OfferActivity.this.finish();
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
                FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
            }
        });
    }

    /**
     * 查看大图的方法
     *
     * @param position
     * @param urls
     */
    private void imageBrowser(int position, String[] urls) {
        // The image_urls and image_index keys must match the ones ImagePagerActivity reads.
        Intent intent = new Intent(instance, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_offer_back:
                finish();
                break;

            // Reached only while the button is clickable, which setData decides from receiveorder.
            case R.id.bt_offer_submit:// 提交报价
                submitOfferMoney();
                break;

            case R.id.tv_offer_chongZhi:// 立即充值
                // Opens the deposit screen and leaves this page on the stack.
                startActivity(new Intent(instance, DepositActivity.class));
                break;
        }
    }

    /**
     * 提交报价
     */
    private void submitOfferMoney() {
        AjaxParams params = new AjaxParams();
        // Sends the same order ID and session ID as setData.
        params.put("id", String.valueOf(serOrder.getOrderID()));
        params.put("sessionid", FuncUtil.getSessionID(instance));

        FinalHttp fh = new FinalHttp();
        String url = Consts.submitOfferMoney;
        fh.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // Changes the text of the shared dialog, and it is not set back afterwards.
                dialog.setText("正在提交数据，请稍后...");
                dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "-----提交报价返回的数据t:" + t.toString());

                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String res = jsonObject.getString("status");
                    if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
                        FuncUtil.showToast(instance, "报价已提交，等待用户确认！");
                        // The broadcast tells any registered receiver to refresh its list of taken
                        // orders before this page closes.
                        Intent intent = new Intent("REFRESH_GOT_ORDERS_LIST");
                        sendBroadcast(intent);
                        OfferActivity.this.finish();
                    } else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
                        String infoStr = jsonObject.getString("info");
                        FuncUtil.showToast(instance, infoStr);
                        startActivity(new Intent(instance, LoginActivity.class));
                        if (MineActivity.instance != null) {
                            MineActivity.instance.finish();
                        }

                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.finish();
                        }

                        OfferActivity.this.finish();
                    } else {
                        String infoStr = jsonObject.getString("info");
                        // Other statuses add the server's info text after the failure prefix.
                        FuncUtil.showToast(instance, "提交失败，" + infoStr);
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
                FuncUtil.showToast(instance, "报价提交失败，请稍后重试！");
            }
        });
    }
}
