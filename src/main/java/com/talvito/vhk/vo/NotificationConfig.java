/*
 * Four mutable fields with getters and setters only and no checks; each is null until set.
 */
package com.talvito.vhk.vo;

import android.graphics.Bitmap;

/**
 * What NotificationService puts into the status notification.
 */
public class NotificationConfig {

	private CharSequence contentTitle;
	private CharSequence contentText;
	private CharSequence ticker;
	/**
	 * Holds a decoded Bitmap, so the image itself stays in memory rather than a resource id.
	 */
	private Bitmap largeIcon;

	public CharSequence getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(CharSequence contentTitle) {
		this.contentTitle = contentTitle;
	}

	public CharSequence getContentText() {
		return contentText;
	}

	public void setContentText(CharSequence contentText) {
		this.contentText = contentText;
	}

	public CharSequence getTicker() {
		return ticker;
	}

	public void setTicker(CharSequence ticker) {
		this.ticker = ticker;
	}

	public Bitmap getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(Bitmap largeIcon) {
		this.largeIcon = largeIcon;
	}
}
