/*
 * Plays one whole flexible update through ExampleActivity against Play Core's
 * FakeAppUpdateManager. The store is primed before the activity is built, and idling the main
 * looper delivers the update info, whose onUpdate opens the confirmation. The test then plays the
 * user and the download, and completion makes the activity install the update.
 */
package com.telmelin.update.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs ExampleActivity under Robolectric, the Play Store stand-in playing the Play Store:
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		FakeAppUpdateManager playStore = (FakeAppUpdateManager) AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
		playStore.setUpdateAvailable(2);
		playStore.setClientVersionStalenessDays(3);
		Robolectric.buildActivity(ExampleActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Play Store: confirmation shown " + playStore.isConfirmationDialogVisible() + ", the user accepts");
		playStore.userAcceptsUpdate();
		playStore.downloadStarts();
		playStore.setTotalBytesToDownload(3000);
		// Reports 1000, 2000 and 3000 of 3000 bytes, after the 0 of 3000 sent when the total was
		// set.
		for (long bytes = 1000; bytes <= 3000; bytes += 1000) {
			playStore.setBytesDownloaded(bytes);
		}
		playStore.downloadCompletes();
		System.out.println("Play Store: installing, splash screen shown " + playStore.isInstallSplashScreenVisible());
	}
}
