/*
 * Stand-in for the Play Store, which this machine doesn't have: a Robolectric shadow of Play Core's
 * AppUpdateManagerFactory that hands on to Play Core's own in-process FakeAppUpdateManager, one per
 * Application, so that a test or the example sets up the same store the AndroidUpdateManager asks.
 */
package com.telmelin.update.stubs;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

	private static Context sApplication;

	private static FakeAppUpdateManager sStore;

	/**
	 * Returns the Play Store stand-in of the context's Application, made on its first call
	 *
	 * @param context Any context of the Application
	 */
	@Implementation
	public static AppUpdateManager create(Context context) {
		Context application = context.getApplicationContext();
		// Robolectric makes a new Application for each test: a new one gets a fresh store.
		if (application != sApplication) {
			sApplication = application;
			sStore = new FakeAppUpdateManager(application);
		}
		return sStore;
	}
}
