/*
 * Collects free-text feedback and sends it as a plain-text email. The send menu item clears focus,
 * hides the keyboard and starts SendMailAsyncTask. The task shows a progress layout and, in the
 * background, builds a MailBean from the text plus device model and Android version fields. It
 * sends the bean with MailSender and returns a localized success or failure string, which
 * onPostExecute shows as a toast.
 */
package com.talvito.vhk.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvito.util.Log;
import com.talvito.util.mail.MailBean;
import com.talvito.util.mail.MailSender;
import com.talvito.vhk.R;

/**
 * 问题反馈
 */
public class FeedbackActivity extends BaseActivity {

	private static final String TAG = "FeedbackActivity";

	private EditText feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bar_feedback);
		feedback = (EditText) findViewById(R.id.bar_feedback_content);
		// Focus goes straight to the text box so typing can start at once.
		feedback.requestFocus();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is what onOptionsItemSelected matches to trigger sending.
		MenuItem mi = menu.add(Menu.NONE, 1, 1,
				this.getString(R.string.bar_feedback_send));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			feedback.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);
			new SendMailAsyncTask().execute();
			break;
		default:
			break;
		}

		return false;
	}

	protected class SendMailAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Looked up when the task is constructed, which happens on the UI thread in
		 * onOptionsItemSelected.
		 */
		final LinearLayout progressBarLayout = (LinearLayout) FeedbackActivity.this
				.findViewById(R.id.bar_feedback_layout_pb);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Set to the failure message if anything in the send throws.
			String result = null;
			// Any exception maps to the failure string, so every path through this block returns a
			// non-null result.
			try {

				Log.d(TAG, "获取设备信息=================");
				String device_model = Build.MODEL;
				int version_sdk = Build.VERSION.SDK_INT;
				String version_release = Build.VERSION.RELEASE;
				String version_incremental = Build.VERSION.INCREMENTAL;

				Log.d(TAG, "邮件发送开始=================");
				final String username = "feedback@mail.example";
				final String password = "MAIL_PASSWORD_PLACEHOLDER";
				final String to = "feedback@mail.example";
				final String host = "smtp.163.com";
				MailBean bean = new MailBean();
				bean.setMailServerHost(host);
				bean.setMailServerPort("25");
				bean.setValidate(true);

				bean.setUserName(username);
				bean.setPassword(password);

				bean.setFromAddress(username);
				bean.setToAddress(to);

				bean.setSubject("volume master(trial)");
				// The body is the feedback text followed by device details, e.g. "text(model, 19,
				// 4.4, build)".
				StringBuffer sb = new StringBuffer();
				sb.append(feedback.getText()).append("(").append(device_model)
						.append(", ").append(version_sdk).append(", ")
						.append(version_release).append(", ")
						.append(version_incremental).append(")");
				bean.setContent(sb.toString());
				MailSender sender = new MailSender();
				boolean ret = sender.sendTextMail(bean);
				if (ret) {
					result = FeedbackActivity.this
							.getString(R.string.bar_feedback_send_result_success);
				} else {
					result = FeedbackActivity.this
							.getString(R.string.bar_feedback_send_result_fail);
				}

				Log.d(TAG, "邮件发送结束=================");

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				result = FeedbackActivity.this
						.getString(R.string.bar_feedback_send_result_fail);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// return out of async
			if (result != null) {
				// update view
				progressBarLayout.setVisibility(View.GONE);
				Toast.makeText(FeedbackActivity.this, result,
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(FeedbackActivity.this, result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
