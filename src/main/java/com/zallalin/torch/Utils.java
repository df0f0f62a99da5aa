/*
 * Static helpers for the torch app: a voice on/off flag kept in private shared preferences under
 * "voice", one shared Camera, and small helpers for the settings screen, the navigation bar and ad
 * timing. openCamera opens the camera only if none is held and puts it in torch mode, and
 * closeCamera sets it back to off while keeping it open. Only release frees the camera and clears
 * the field, so the next openCamera opens a new one.
 */
package com.zallalin.torch;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	/**
	 * Package-visible so tests can read the flash mode directly; null until openCamera runs and
	 * again after release.
	 */
	static Camera camera;
	
	// 声音开关,默认打开
	public static boolean getVoice(Context context){
		return context.getSharedPreferences(Constant.PKG_NAME, Context.MODE_PRIVATE).getBoolean("voice", true);
	}
	
	public static void setVoice(Context context, boolean isVoiceOn){
		context.getSharedPreferences(Constant.PKG_NAME, Context.MODE_PRIVATE).edit().putBoolean("voice", isVoiceOn).commit();
	}
	
	public static void openCamera(Context context){
		if(camera == null){
			camera = Camera.open();
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		camera.startPreview();
	}
	
	public static void closeCamera(Context context){
		if(camera != null){
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			// The camera stays held here, so a later openCamera reuses it without calling
			// Camera.open again.
			camera.stopPreview();
		}
	}
	
	public static void release(){
		if(camera != null){
			camera.release();
			camera = null;
		}
	}
	
	// 打开本应用的设置页面,以便授予相机权限
	public static void gotoPer(Context context){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Constant.PKG_NAME));
		// NEW_TASK lets a Context that is not an Activity start the settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void hideBottomBar(View view){
		// With IMMERSIVE_STICKY, a swipe shows the navigation bar only for a moment before it
		// hides again.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	public static boolean isLoadAds(){
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// The fixed-width, zero-padded pattern makes string order match date order, and the fixed
		// locale keeps the output the same on every device.
		return today.compareTo(Constant.PRODUCT_ADS_DATE) >= 0;
	}
}
