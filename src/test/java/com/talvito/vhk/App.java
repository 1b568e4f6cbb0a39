package com.talvito.vhk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher does: SplashActivity, its first run, then the MainActivity it
 * opens. AsyncTasks run inline, their results on the next idle of the main looper.
 */
public class App {

	public static ActivityController<MainActivity> start() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
