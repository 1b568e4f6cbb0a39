/*
 * Installs a custom title bar on an activity by requesting the window feature, setting the content
 * view, then applying the title layout.
 */
package com.talvito.util;

import android.app.Activity;
import android.view.Window;

public class ApplicationUtils {

	public static void setTitleBar(Activity activity,int layout,int titleLayout) {
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
	}
}
