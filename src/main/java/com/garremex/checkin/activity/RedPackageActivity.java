/*
 * Shows a red packet that the user taps to open; the launching intent supplies the amount, whether
 * it was already opened, and a message id. An unopened packet plays a one-shot frame animation on
 * tap while an open request is sent, and timers tied to the frame durations slide the top cover
 * away, then show the amount and drop four ribbons. A successful reply sets status to 1, and both
 * exit paths return RESULT_OK only when status is 1.
 */
package com.garremex.checkin.activity;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.SimpleResp;

/**
 * 拆红包界面
 */
public class RedPackageActivity extends XBaseActivity{
	/**
	 * Frame animation of the unopened packet; it is set only when status is 0, so it stays null
	 * for a packet opened on entry, which onDestroy checks.
	 */
	AnimationDrawable draw;
	TextView txtBonuse ;
	View vRedPackage;
	/**
	 * Amount text from the intent, shown at once for an opened packet or only after the frame
	 * animation ends.
	 */
	String num ;
	int status;//是否抢过，0:没有拆过，1拆过
	/**
	 * Message id sent as msgId when the packet is opened.
	 */
	int mid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
	}
	private void init() {
		setContentView(R.layout.layout_red_package);
		num = getIntent().getStringExtra("num");
		status = getIntent().getIntExtra("status", 0);//是否抢过，0:没有拆过，1拆过
		mid = getIntent().getIntExtra("mid", 0);
		txtBonuse = (TextView) findViewById(R.id.txt_bonuse_num);
		ImageView img = (ImageView) findViewById(R.id.img_red);
		Typeface impac = Typeface.createFromAsset(getAssets(),"fonts/impact.ttf");
		txtBonuse.setTypeface(impac);
		// Already opened: show the opened image and amount immediately, hide the top cover, and
		// register no click on the packet.
		if(status>0){
			img.setImageResource(R.drawable.icon_bonus4);
			findViewById(R.id.img_top).setVisibility(View.GONE);
			txtBonuse.setText(num);
		}else{
			img.setImageResource(R.drawable.open_bonuse);
			// One-shot plus stop keeps the animation on its first frame until a tap calls
			// startAnim.
			draw = (AnimationDrawable) img.getDrawable();
			draw.setOneShot(true);
			draw.stop();
			setOnClickListener(R.id.img_red);
		}
		setOnClickListener(R.id.btn_back);
	}
	private void startAnim() {
		// Runs only while unopened; once onSuccess sets status to 1, further taps do nothing.
		if(status==0){
			draw.start();
			// With frames of 100, 150 and 200 ms, removeTime ends as 250 and duration as 450.
			int duration = 0;
			int removeTime = 0;
			// removeTime: end of the second frame, when the top cover slides away
			for(int i=0;i<draw.getNumberOfFrames();i++){
				duration += draw.getDuration(i);
				if(i==1){
					removeTime = duration;
				}
			}
			// Both callbacks run on this thread's looper, so they can touch views; the cover
			// slides off first, then the amount and ribbons appear when the last frame ends.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					txtBonuse.setText(num);
					startAnim2();
				}
			}, duration);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startAnim1();
				}
			}, removeTime);
			// The open request goes out as the animation starts, and the animation does not wait
			// for its reply.
			openPackage();
		}
	}
	private void startAnim1(){
		 // Moves img_top from its place up by one full parent height in 500 ms; fillAfter keeps it
		 // there afterwards.
		 TranslateAnimation t1 = new TranslateAnimation(
				 	Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				 	Animation.RELATIVE_TO_SELF,	0, Animation.RELATIVE_TO_PARENT, -1);
		 t1.setDuration(500);
		 t1.setFillAfter(true);
		 findViewById(R.id.img_top).startAnimation(t1);
	}
	//多条带子出去
	private void startAnim2(){
		// Each ribbon starts 1.2 to 1.5 of its own height above its place and falls to one parent
		// height below; the differing offsets and 1800 to 2000 ms durations stagger them.
		TranslateAnimation t1 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_SELF,	-1.5f,Animation.RELATIVE_TO_PARENT,1);
		TranslateAnimation t2 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_SELF,	-1.2f,Animation.RELATIVE_TO_PARENT,1);
		TranslateAnimation t3 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_SELF,	-1.3f,Animation.RELATIVE_TO_PARENT,1);
		TranslateAnimation t4 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_SELF,	-1.2f,Animation.RELATIVE_TO_PARENT,1);
		t1.setDuration(2000);
		t1.setFillAfter(true);
		findViewById(R.id.img_ribbon1);
		findViewById(R.id.img_ribbon1).setVisibility(View.VISIBLE);
		findViewById(R.id.img_ribbon1).startAnimation(t1);
		
		t2.setDuration(1900);
		t2.setFillAfter(true);
		findViewById(R.id.img_ribbon2).setVisibility(View.VISIBLE);
		findViewById(R.id.img_ribbon2).startAnimation(t2);
		
		t3.setDuration(1800);
		t3.setFillAfter(true);
		findViewById(R.id.img_ribbon3).setVisibility(View.VISIBLE);
		findViewById(R.id.img_ribbon3).startAnimation(t3);
		
		t4.setDuration(2000);
		t4.setFillAfter(true);
		findViewById(R.id.img_ribbon4).setVisibility(View.VISIBLE);
		findViewById(R.id.img_ribbon4).startAnimation(t4);
	}
	

	@Override
	public void treatClickEvent(int btnId) {
		super.treatClickEvent(btnId);
		// Leaving reports RESULT_OK only when status is 1, whether it came from the intent or from
		// a successful open reply.
		if(btnId==R.id.btn_back){
			if(status==1){
				setResult(RESULT_OK);
			}
			finish();
			RopUtils.showOutAnim(this);
		}else if(btnId==R.id.img_red){
			startAnim();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key repeats btn_back's exit, including the RESULT_OK rule.
		if(KeyEvent.KEYCODE_BACK ==keyCode){
			if(status==1){
				setResult(RESULT_OK);
			}
			finish();
			RopUtils.showOutAnim(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(draw!=null){
			draw.stop();
		}
	}
	@Override
	public void onSuccess(Object obj, int reqType) {
		super.onSuccess(obj, reqType);
		// 102 is the code openPackage sends; a flag of 0 marks the packet opened, which changes
		// what the exit paths return.
		if(102==reqType){
			SimpleResp sr = (SimpleResp) obj;
			if(sr.flag==0){
				status=1;//已经拆了
			}
		}
	}
	private void openPackage() {
		initParam();
		mParams.put("v", "4.0");

		// msgId carries the id read from the intent in init.
		mParams.put("msgId", mid);
		sendRequest(102, mParams, false);
	}

}
