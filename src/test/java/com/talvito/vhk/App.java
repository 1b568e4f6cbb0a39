package com.talvito.vhk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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

	/**
	 * Turns the phone: the screen is saved and destroyed, then built again up to onStart, where a
	 * pending result arrives before any row is laid out. Returns the new screen's fragment of tab.
	 */
	public static Fragment turn(ActivityController<MainActivity> main, int tab) {
		Bundle saved = new Bundle();
		main.pause().stop().saveInstanceState(saved).destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).create(saved).start().get();
		return again.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
