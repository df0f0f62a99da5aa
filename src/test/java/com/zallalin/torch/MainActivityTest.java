/*
 * Robolectric tests that start MainActivity through its launcher intent and check its state in
 * three ways: the static Utils.camera for the flash mode, the private soundPool field (read by
 * reflection) for click sounds, and shadows for toasts, started intents and permission requests.
 * The torch comes on only after the main looper idles, so tests that need it on call
 * launchTorchOn. releaseCamera runs after each test and clears the static camera, so no test
 * inherits another's camera.
 */
package com.zallalin.torch;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// Starts MainActivity from the intent that Android's launcher uses.
	private static ActivityController<MainActivity> launch(boolean cameraGranted){
		if(cameraGranted){
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(Constant.PKG_NAME);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the layout is measured
		// and the touch sizes are nonzero.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	private static MainActivity launchTorchOn(){
		MainActivity activity = launch(true).get();
		// 100 ms is enough for the delayed torch start that startShowsScreenAndTurnsTorchOn
		// observes.
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		return activity;
	}

	private static void touch(MainActivity activity, float xPart, float yPart){
		View mainLayout = activity.findViewById(R.id.mainLayout);
		// Positions are fractions of the layout size; on a 1000-by-500 layout, (0.3, 0.8) touches
		// the point (300, 400).
		float x = mainLayout.getWidth() * xPart, y = mainLayout.getHeight() * yPart;
		mainLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mainLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static ShadowSoundPool sound(MainActivity activity){
		ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
		// Clearing first means later checks only see sounds played after this call.
		sound.clearPlayed();
		return sound;
	}

	private static void assertTorch(MainActivity activity, boolean on){
		assertEquals(on ? View.VISIBLE : View.GONE, activity.findViewById(R.id.imageViewOn).getVisibility());
		// Both the on-image and the camera's flash mode must agree, and this needs Utils.camera to
		// be open.
		assertEquals(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF, Utils.camera.getParameters().getFlashMode());
	}

	private static void assertVoiceIcon(MainActivity activity, int drawable){
		ImageButton ivVoice = activity.findViewById(R.id.ivVoice);
		assertEquals(drawable, shadowOf(ivVoice.getDrawable()).getCreatedFromResId());
	}

	@After
	public void releaseCamera(){
		Utils.release();
	}

	@Test
	public void startShowsScreenAndTurnsTorchOn(){
		MainActivity activity = launch(true).get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((activity.findViewById(R.id.mainLayout).getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		assertVoiceIcon(activity, R.drawable.voice_open);
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewOn).getVisibility());
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertTorch(activity, true);
	}

	@Test
	public void releaseInBandSwitchesTorchWithClick(){
		MainActivity activity = launchTorchOn();
		ShadowSoundPool sound = sound(activity);
		// Taps on the left, on the right and at the centre of the screen leave the torch on and
		// silent; only the middle of the lower row toggles it and clicks.
		touch(activity, 0.3f, 0.8f);
		touch(activity, 0.7f, 0.8f);
		touch(activity, 0.5f, 0.5f);
		assertTorch(activity, true);
		assertFalse(sound.wasResourcePlayed(R.raw.click_voice));
		touch(activity, 0.5f, 0.8f);
		assertTorch(activity, false);
		assertTrue(sound.wasResourcePlayed(R.raw.click_voice));
		touch(activity, 0.5f, 0.8f);
		assertTorch(activity, true);
	}

	@Test
	public void voiceButtonMutesClickAndHoldsAfterRestart(){
		MainActivity activity = launchTorchOn();
		activity.findViewById(R.id.ivVoice).performClick();
		assertVoiceIcon(activity, R.drawable.voice_close);
		// The pool is read after the voice click, so only the following tap is checked.
		ShadowSoundPool sound = sound(activity);
		touch(activity, 0.5f, 0.8f);
		assertFalse(sound.wasResourcePlayed(R.raw.click_voice));
		// A fresh launch still shows the muted icon, so the setting outlives the activity.
		assertVoiceIcon(launch(true).get(), R.drawable.voice_close);
	}

	@Test
	public void cameraPermissionIsAskedThenGrantedOrSentToSettings(){
		MainActivity activity = launch(false).get();
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		String[] camera = {Manifest.permission.CAMERA};
		assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Both a denial and an empty result (which Android gives for an interrupted request) must
		// open this app's details settings.
		for(int[] refused : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}){
			activity.onRequestPermissionsResult(1, camera, refused);
			Intent settings = shadowOf(activity).getNextStartedActivity();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			assertEquals("package:" + Constant.PKG_NAME, settings.getDataString());
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
		activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTorch(activity, true);
	}

	@Test
	public void secondBackWithin3sExits(){
		MainActivity activity = launchTorchOn();
		// Kept locally because release sets Utils.camera to null when the activity finishes.
		Camera camera = Utils.camera;
		activity.onBackPressed();
		assertEquals("请再次点击返回键以退出应用程序", ShadowToast.getTextOfLatestToast());
		// After 3 s the earlier press no longer counts, so the next press acts as a first press
		// again.
		ShadowLooper.idleMainLooper(3000, MILLISECONDS);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		// The flash was switched off before the camera was released.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		launchTorchOn();
		// A relaunch opens a new camera instead of reusing the released one.
		assertFalse(shadowOf(Utils.camera).isReleased());
	}

	@Test
	public void adIsAskedUntilOneLoads(){
		ActivityController<MainActivity> controller = launch(true);
		controller.pause().resume();
		// With the stub ad library, which always reports success, a pause and resume add no second
		// banner.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.adLayout)).getChildCount());
	}
}
