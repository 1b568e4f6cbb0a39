package com.talvito.vhk;

import android.app.IntentService;
import android.app.Notification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

/**
 * The platform takes startForeground with id 0 as "not in the foreground" and needs no
 * notification; Robolectric's ShadowService reads the notification whatever the id.
 */
@Implements(IntentService.class)
public class ShadowZeroIdService extends ShadowIntentService {

	@Implementation
	@Override
	protected void startForeground(int id, Notification notification) throws Exception {
		if (id != 0)
			super.startForeground(id, notification);
	}
}
