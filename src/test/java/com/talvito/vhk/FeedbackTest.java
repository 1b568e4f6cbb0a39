/*
 * Drives the feedback screen from the main menu. The typed text is sent as mail, caught by a local
 * GreenMail SMTP server when one is running, and the screen's toast reports success or failure.
 */
package com.talvito.vhk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talvito.vhk.activity.FeedbackActivity;
import com.talvito.vhk.activity.MainActivity;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private static final String TO = "feedback@mail.example";
	private final GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	private static FeedbackActivity send(String text) {
		MainActivity main = App.start().get();
		shadowOf(main).clickMenuItem(R.id.menu_main_feedback);
		FeedbackActivity feedback = Robolectric
				.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.bar_feedback_content)).setText(text);
		// Menu item 1 sends. The idle then delivers the send's result, since App runs AsyncTasks
		// inline and posts their results to the main looper.
		shadowOf(feedback).clickMenuItem(1);
		App.idle();
		return feedback;
	}

	@Test
	public void sendMailsTheTextWithTheDeviceDetailsAfterLoggingIn() throws Exception {
		// Registers TO as both login and mailbox, so the authenticated send is accepted and
		// delivered there.
		smtp.setUser(TO, TO, "MAIL_PASSWORD_PLACEHOLDER");
		smtp.start();
		FeedbackActivity feedback = send("Bars do not move");

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals(TO, mails[0].getAllRecipients()[0].toString());
		assertEquals("volume master(trial)", mails[0].getSubject());
		// The body is the typed text followed by the model, SDK level, release and incremental
		// build in parentheses.
		assertEquals("Bars do not move(" + Build.MODEL + ", " + Build.VERSION.SDK_INT + ", " + Build.VERSION.RELEASE
				+ ", " + Build.VERSION.INCREMENTAL + ")", mails[0].getContent());
		assertEquals(feedback.getString(R.string.bar_feedback_send_result_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendWithTheServerDownToastsFailure() {
		// No server is started here, so the connection fails.
		FeedbackActivity feedback = send("Bars do not move");
		assertEquals(feedback.getString(R.string.bar_feedback_send_result_fail), ShadowToast.getTextOfLatestToast());
	}
}
