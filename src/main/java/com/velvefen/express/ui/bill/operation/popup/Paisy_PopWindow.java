/*
 * Full-window activity that gathers a service rating, a delivery-speed rating, a comment text and
 * an anonymous choice. Tapping the submit view checks them in order (speed, then service, then
 * text), then saves all four to the "test" preferences with an "add" flag and closes itself. Each
 * failed check shows one toast and leaves the screen open with what was typed.
 */
package com.velvefen.express.ui.bill.operation.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Comment;
import com.velvefen.express.R;
import com.velvefen.express.ui.ExitApplication;

public class Paisy_PopWindow extends Activity {
	
	private RatingBar fuwutd_ratingBar;
	private RatingBar peisongsud_ratingBar;
	private EditText pinglun_content;
	private CheckBox niming_checkBox;
	private TextView tijiaopingjia;
	private float fuwu = (float) 0.0;
	private float sudu = (float) 0.0;
	private String content = null;
	private String text;
	private String service_score;
	private String speed_score;
	/**
	 * Set to "1" when the anonymous box is checked and "2" otherwise, and saved as a string rather
	 * than a boolean.
	 */
	private String is_anonymous;	
	private Comment comment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paisy_popwindow);
		ExitApplication.getInstance().addActivity(this);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fuwutd_ratingBar = (RatingBar)findViewById(R.id.fuwutd_ratingBar);
		peisongsud_ratingBar = (RatingBar) findViewById(R.id.peisongsud_ratingBar);
		pinglun_content = (EditText) findViewById(R.id.pinglun_content);
		niming_checkBox = (CheckBox) findViewById(R.id.niming_checkBox);
		tijiaopingjia = (TextView) findViewById(R.id.tijiaopingjia);

		fuwu = fuwutd_ratingBar.getRating(); //ratingBar的值      
    	sudu = peisongsud_ratingBar.getRating(); //ratingBar的值 ;   		        
		tijiaopingjia.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Both branches read the same ratings and text; they differ only in the value
				// given to is_anonymous.
				if(niming_checkBox.isChecked()){ //匿名评价
					fuwu = fuwutd_ratingBar.getRating(); //ratingBar的值      
			    	sudu = peisongsud_ratingBar.getRating(); //ratingBar的值 ;
				       content = pinglun_content.getText().toString(); //评论内容值;					
				       service_score = String.valueOf(fuwu);
				       speed_score = String.valueOf(sudu);
				       is_anonymous = "1" ;
				       text = "服务评分："+String.valueOf(fuwu)+"\n"+"配送速度："+String.valueOf(sudu)+"\n";
					
				}else{//非匿名评价
					fuwu = fuwutd_ratingBar.getRating(); //ratingBar的值      
			    	sudu = peisongsud_ratingBar.getRating(); //ratingBar的值 ;
				       content = pinglun_content.getText().toString(); //评论内容值;					
				       service_score = String.valueOf(fuwu);
				       speed_score = String.valueOf(sudu);
				       text = "服务评分："+String.valueOf(fuwu) + "\n"+"配送速度："+String.valueOf(sudu)+"\n";
					 is_anonymous = "2" ;
				}

				SharedPreferences settings = getSharedPreferences("test",Context.MODE_APPEND);
				SharedPreferences.Editor editor = settings.edit();
				// Float.compare returns 0 only for a rating of exactly 0.0, so any nonzero rating
				// (for example 0.5 with half stars) counts as given. Speed is checked first, so
				// with both unset only the speed prompt shows.
				int fw = Float.compare(fuwu, 0);
				int sd = Float.compare(sudu, 0);
				if(sd !=0){
					if(fw != 0){						
						// Rejects a comment that is empty or equal to the placeholder text;
						// whitespace-only text passes.
						if(content.equals("您可以将评价写在这里~")||content.equals("")){
							ToastUtils.show(Paisy_PopWindow.this, "请输入评价内容");
						}else{
							editor.putString("service_score", service_score);
							editor.putString("speed_score", speed_score);
							editor.putString("content", content);
							editor.putString("is_anonymous", is_anonymous);
							editor.putBoolean("add", true);
							// commit writes the five entries synchronously before the activity is
							// dropped from ExitApplication's list and finished.
							editor.commit();
							ExitApplication.getInstance().removeActivity(Paisy_PopWindow.this);
							finish();
						}
					}else {
						ToastUtils.show(Paisy_PopWindow.this, "请给服务评分");
					}
				}else {
					ToastUtils.show(Paisy_PopWindow.this, "请给速度评分");
				}
				}
		});
	}
}
