package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.talvito.stub.UpdateServer;
import com.talvito.vhk.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Written into the served answer and expected back as the download request's URI, which shows
	 * the address is passed through unchanged.
	 */
	private static final String APK = "http://update.vhk.example/vhk.apk";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set only by serve, so it stays null in tests that serve nothing, hence the check in
	 * stopServer.
	 */
	private UpdateServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/**
	 * Returns the written file so a test can delete it later and leave the server with nothing to
	 * answer.
	 */
	private File serve(String version) throws IOException {
		File file = new File(folder.getRoot(), "version");
		Files.write(file.toPath(), version.getBytes());
		server = new UpdateServer(folder.getRoot(), 80);
		return file;
	}

	/**
	 * Callers that expect a toast ignore the returned dialog, which is only the latest one shown
	 * and may be stale.
	 */
	private static AlertDialog update(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_main_update);
		App.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent pressPositive(MainActivity main, AlertDialog dialog, int message) {
		// Checking the message first makes a wrong dialog fail here, instead of the test silently
		// pressing its button.
		assertEquals(main.getString(message), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		// Returns null when the click started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsConfirmedDownloadedAndInstalled() throws IOException {
		// A leftover APK in public Downloads; the assertion after App.start shows the app deletes
		// it on startup.
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vhk.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		// Answer format is "versionCode address". This form has a trailing newline while the other
		// tests serve none, so both forms are exercised.
		serve("2 " + APK + "\n");
		MainActivity main = App.start().get();
		assertFalse(apk.exists());

		pressPositive(main, update(main), R.string.update_confirm_message);
		// getRequest(0) and the broadcast's EXTRA_DOWNLOAD_ID of 0L must name the same download.
		DownloadManager.Request request = shadowOf(main.getSystemService(DownloadManager.class)).getRequest(0);
		assertEquals(APK, shadowOf(request).getUri().toString());

		// The status is set before the broadcast so that the completion handling sees a successful
		// download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		App.idle();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void installedVersionToastsUpToDateAndAMissingAnswerToastsUnreadable() throws IOException {
		// Per the expected toast, version 1 counts as already installed.
		File version = serve("1 " + APK);
		MainActivity main = App.start().get();
		update(main);
		assertEquals(main.getString(R.string.update_no), ShadowToast.getTextOfLatestToast());

		version.delete();
		update(main);
		assertEquals(main.getString(R.string.update_confirm_message_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerOffersTheDownloadPageAndNoNetworkTheWirelessSettings() {
		// No server is started here, so nothing listens on the port and the check ends in the
		// timeout dialog.
		MainActivity main = App.start().get();
		Intent page = pressPositive(main, update(main), R.string.update_timeout_message);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(main.getString(R.string.update_timeout_url), page.getDataString());

		// With no active network, the app shows the network dialog instead of attempting the
		// request.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Intent settings = pressPositive(main, update(main), R.string.update_network_message);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
	}

	@Test
	public void dailyCheckMarksTheUpdateItemOnceADay() throws IOException {
		serve("2 " + APK);
		App.start();
		// Per this assertion, the first start after install makes no request.
		assertEquals(0, server.requests.get());
		// A stored check date in the past makes the next activity creation due for its daily
		// check.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_run", 0).edit()
				.putString("isNeededUpdateCheckDate", "2000-01-01").commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		App.idle();
		assertEquals(1, server.requests.get());
		TextView item = (TextView) main.findViewById(R.id.menu_main_update);
		// Index 0 is the left drawable; getCreatedFromResId tells which icon resource was loaded.
		assertEquals(R.drawable.ic_main_bar_update_new, shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId());

		Robolectric.buildActivity(MainActivity.class).setup();
		App.idle();
		// A second activity on the same day makes no new request, so the check must have stored
		// today's date.
		assertEquals(1, server.requests.get());
	}
}
