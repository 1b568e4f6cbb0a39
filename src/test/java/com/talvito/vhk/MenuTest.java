/*
 * Exercises each entry of the main options menu on a freshly started app. The three page items
 * open WebViewActivity with their address and title. Share opens a chooser around a plain-text
 * send. Exit asks first, and only on confirm stops the timer, hides the notification and finishes.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.talvito.vhk.activity.MainActivity;
import com.talvito.vhk.activity.WebViewActivity;
import com.talvito.vhk.service.AlarmService;
import com.talvito.vhk.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * A field initializer, so JUnit's new instance per test gives each test its own started app.
	 */
	private final MainActivity main = App.start().get();

	@Test
	public void aboutHelpAndPayOpenTheirPagesUnderTheirTitlesAndUpClosesThem() {
		// Each row holds the menu item id, the string with the page address, and the string with
		// the expected title.
		int[][] items = { { R.id.menu_main_about, R.string.bar_about_url, R.string.menu_main_about },
				{ R.id.menu_main_help, R.string.bar_help_url, R.string.menu_main_help },
				{ R.id.menu_main_pay, R.string.bar_recommend_url, R.string.menu_main_pay } };
		for (int[] item : items) {
			shadowOf(main).clickMenuItem(item[0]);
			Intent next = shadowOf(main).getNextStartedActivity();
			// The started intent is fed to a real WebViewActivity, so the test checks what that
			// screen does with the extras.
			WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
			WebView webView = (WebView) page.findViewById(R.id.bar_about_webview);
			assertEquals(main.getString(item[1]), shadowOf(webView).getLastLoadedUrl());
			assertEquals(main.getString(item[2]), page.getActionBar().getTitle());
			shadowOf(page).clickMenuItem(android.R.id.home);
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void shareStartsAChooserForThePlainTextShareContent() {
		shadowOf(main).clickMenuItem(R.id.menu_main_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getText(R.string.bar_share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(main.getText(R.string.bar_share_content), send.getCharSequenceExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitCancelKeepsTheAppAndConfirmStopsTheTimerHidesTheNotificationAndCloses() {
		// Drops the services started during app start-up, so only those from the exit flow are
		// counted.
		shadowOf(main).clearStartedServices();
		shadowOf(main).clickMenuItem(R.id.menu_main_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.menu_exit_message), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(main.isFinishing());
		assertTrue(shadowOf(main).getAllStartedServices().isEmpty());

		shadowOf(main).clickMenuItem(R.id.menu_main_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(main.isFinishing());
		List<Intent> started = shadowOf(main).getAllStartedServices();
		// Exactly two, in this order: the AlarmService timer-off request, then the
		// NotificationService hide request.
		assertEquals(2, started.size());
		assertEquals(AlarmService.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(Constants.RequestCode.TIMER_OFF.toString(), started.get(0).getAction());
		assertEquals(NotificationService.class.getName(), started.get(1).getComponent().getClassName());
		assertEquals(NotificationService.NTF_HIDE, started.get(1).getAction());
	}
}
