package com.example.ec_service.view;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时
 */
public class MyTimeCount extends CountDownTimer {

	/**
	 * Label that shows the countdown, shared by every callback; it must not be null, because each
	 * tick and the finish write to it.
	 */
	TextView tvChecking;
	
    public MyTimeCount(long millisInFuture, long countDownInterval, TextView tv) {      
        super(millisInFuture, countDownInterval);
        tvChecking=tv;
    }    
  
    @Override    
    public void onFinish() {//计时完毕时触发  
        tvChecking.setText("重新发送短信");      
        tvChecking.setTextColor(Color.BLACK);
    }    
  
    @Override  
    public void onTick(long millisUntilFinished){//计时过程显示  
    	// Grey while counting; onFinish turns it back to black.
    	tvChecking.setTextColor(Color.LTGRAY);
        // Integer division truncates, so 59999 ms left shows as 59 seconds.
        tvChecking.setText(millisUntilFinished /1000+"秒后重新发送");      
    }    
}
