/*
 * Shows a torch screen where lifting a finger in the lower-middle area of the on or off image
 * switches the light through Utils, swaps which image is shown, and plays a click if the stored
 * voice setting is on. Which image is visible is the only record of whether the light is on. The
 * first resume turns the light on after a short delay, asking for camera permission first on API
 * 23 and up. Each resume also reports analytics and retries loading an ad until one succeeds, and
 * quitting takes two back presses within three seconds.
 */
package com.zallalin.torch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallalin.ads.AdUtils;
import com.zallalin.ads.AdUtils.OnAdLoadListener;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {
	
	private RelativeLayout mainLayout;
	private ImageView imageViewOn;
	private ImageView imageViewOff;
	private ImageButton ivVoice;
	/**
	 * Set in onCreate and cleared by the delayed runnable, so the automatic turn-on runs only once
	 * per activity instance, although onResume runs many times.
	 */
	private boolean isFirstIn = false;
	private boolean isQuit = false;
	private SoundPool soundPool;
	/**
	 * Becomes true only in the ad callback, so onResume keeps retrying until an ad has loaded.
	 */
	private boolean isLoadAdSuccess;
	/**
	 * Full display size in pixels, read before the layout exists, used to scale the touch area.
	 */
	private int sWidth;
	private int sHeight;
	private final int REQUEST_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			getScreenWH();
			isFirstIn = true;
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			isLoadAdSuccess = false;
			// Up to 10 streams at once; play(1, ...) below assumes this first load got sound ID 1.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			soundPool.load(MainActivity.this, R.raw.click_voice, 1);
			mainLayout = findViewById(R.id.mainLayout);
			imageViewOn = findViewById(R.id.imageViewOn);
			imageViewOff = findViewById(R.id.imageViewOff);
			ivVoice = findViewById(R.id.ivVoice);
			ivVoice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean oldV = Utils.getVoice(MainActivity.this);
					Utils.setVoice(MainActivity.this, !oldV);
					setVoiceImage(!oldV);
				}
			});
			imageViewOn.setOnTouchListener(onTouchListener);
			imageViewOff.setOnTouchListener(onTouchListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//开关控制
	OnTouchListener onTouchListener = new OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on finger lift; returning true for every event keeps the gesture, which is
			// what lets ACTION_UP reach this view.
			if (event.getAction()==MotionEvent.ACTION_UP) {
				float x = event.getX();
				float y = event.getY();
				// View coordinates are compared against screen size: on a 1080x1920 screen a tap
				// counts when 399.6 < x < 702 and y > 1152.
				if(x>(sWidth*0.37f) && x<(sWidth*0.65f) && y>(sHeight*0.6f)){
					btnClick();
				}
			}
			return true;
		}
	};
	private void btnClick(){
		// The visible image stands for the current light state.
		if(imageViewOn.getVisibility()==View.VISIBLE){
			closeCamera();
		}else{
			openCamera();
		}
	}
	
	private void openCamera(){
		// Without CAMERA permission it asks and returns; a grant calls this method again from
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23) {
			if(ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.CAMERA}, REQUEST_CODE);
				return;
			}
		}
		Utils.openCamera(MainActivity.this);
		imageViewOn.setVisibility(View.VISIBLE);
		imageViewOff.setVisibility(View.GONE);
		if(Utils.getVoice(MainActivity.this)){
			// Volume 0.8 on both channels, priority 0, no loop, normal rate.
			soundPool.play(1, 0.8f, 0.8f, 0, 0, 1);
		}
	}
	
	private void closeCamera() {
		Utils.closeCamera(MainActivity.this);
		imageViewOn.setVisibility(View.GONE);
		imageViewOff.setVisibility(View.VISIBLE);
		if(Utils.getVoice(MainActivity.this)){
			soundPool.play(1, 0.8f, 0.8f, 0, 0, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE) {
			// An empty result, as when the request is cancelled, counts as a denial and goes to
			// Utils.gotoPer.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}else{
				Utils.gotoPer(MainActivity.this);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Constant.PKG_NAME);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		Utils.hideBottomBar(mainLayout);
		setVoiceImage();
		if(isFirstIn){
			// Waits 100 ms before the first turn-on.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isFirstIn = false;
					openCamera();
				}
			}, 100);
		}
		// Loads only when Utils.isLoadAds allows it.
		if(!isLoadAdSuccess && Utils.isLoadAds()){
			loadTecentAds();
		}
		MobclickAgent.onPageStart(Constant.PKG_NAME);
		MobclickAgent.onResume(this);
	}
	
	public void loadTecentAds(){
		RelativeLayout adLayout = findViewById(R.id.adLayout);
		AdUtils.makeTecentAds(MainActivity.this, adLayout, Constant.APP_ID_TECENT, Constant.AD_PLACE_ID_TECENT, new OnAdLoadListener() {
			@Override
			public void onLoadSucess() {
				isLoadAdSuccess = true;
			}
		});
	}
	
	private void setVoiceImage(boolean isVoiceOn){
		ivVoice.setImageResource(isVoiceOn? R.drawable.voice_open: R.drawable.voice_close);
	}
	private void setVoiceImage(){
		setVoiceImage(Utils.getVoice(MainActivity.this));
	}

	@Override
	public void onBackPressed() {
		// A second press inside the window turns the light off, releases Utils and finishes.
		if (isQuit) {
			super.onBackPressed();
			Toast.makeText(MainActivity.this, "退出程序", Toast.LENGTH_SHORT).show();
			isLoadAdSuccess = false;
			Utils.closeCamera(MainActivity.this);
			Utils.release();
			finish();
		} else {
			Toast.makeText(MainActivity.this, "请再次点击返回键以退出应用程序", Toast.LENGTH_SHORT).show();
			isQuit = true;
			// Disarms the quit window after 3000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isQuit = false;
				}
			}, 3000);
		}
	}
	
	private void getScreenWH(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
	}
}
