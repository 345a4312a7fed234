/*
 * Checks AndroidUpdateManager against Play Core's FakeAppUpdateManager by turning each listener
 * callback into a string in mCalls and comparing whole lists. setUp offers version 42 before any
 * manager exists. newManager registers the listener and idles the main looper so the update info
 * arrives, and startDownload goes on through acceptance and the download start, then clears
 * mCalls. Progress and completion are asserted straight after store calls, with no idling in
 * between.
 */
package com.telmelin.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUpdateManagerTest {

	private final List<String> mCalls = new ArrayList<>();

	private final OnUpdateListener mListener = new OnUpdateListener() {
		@Override
		public void onUpdate(int availableVersionCode, boolean isUpdateAvailable, boolean isUpdateTypeAllowed, int updateStalenessDays, int updatePriority) {
			// Example: version 42, available and allowed, 3 days stale, priority 4 records "update
			// 42 true true 3 4".
			mCalls.add("update " + availableVersionCode + " " + isUpdateAvailable + " " + isUpdateTypeAllowed + " " + updateStalenessDays + " " + updatePriority);
		}

		@Override
		public void onUpdateDownloading(long bytesDownloaded, long totalBytesToDownload) {
			mCalls.add(bytesDownloaded + "/" + totalBytesToDownload);
		}

		@Override
		public void onUpdateDownloaded() {
			mCalls.add("downloaded");
		}
	};

	private Activity mActivity;

	private FakeAppUpdateManager mPlayStore;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The factory keeps one store per Application, so this is the instance any later create
		// call for mActivity's Application returns.
		mPlayStore = (FakeAppUpdateManager) AppUpdateManagerFactory.create(mActivity);
		mPlayStore.setUpdateAvailable(42);
	}

	private AndroidUpdateManager newManager(boolean immediate) {
		AndroidUpdateManager manager = new AndroidUpdateManager(mActivity);
		manager.addOnUpdateListener(mListener);
		if (immediate) {
			manager.setUpdateTypeImmediate();
		}
		// The update info is delivered on the main looper, so onUpdate is recorded only after this
		// idle.
		idle();
		return manager;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a flexible update and has the user accept it and the download start. */
	private AndroidUpdateManager startDownload() {
		AndroidUpdateManager manager = newManager(false);
		manager.startUpdate();
		mPlayStore.userAcceptsUpdate();
		mPlayStore.downloadStarts();
		mCalls.clear();
		return manager;
	}

	@Test
	public void onUpdateCarriesThePlayStoresInfo() {
		mPlayStore.setClientVersionStalenessDays(3);
		mPlayStore.setUpdatePriority(4);
		newManager(false);
		assertEquals(Arrays.asList("update 42 true true 3 4"), mCalls);
	}

	@Test
	public void startUpdateOpensTheImmediateFlowWhenSetToImmediate() {
		newManager(true).startUpdate();
		assertTrue(mPlayStore.isImmediateFlowVisible());
		assertFalse(mPlayStore.isConfirmationDialogVisible());
	}

	@Test
	public void startUpdateOpensTheFlexibleConfirmationByDefault() {
		newManager(false).startUpdate();
		assertTrue(mPlayStore.isConfirmationDialogVisible());
		assertFalse(mPlayStore.isImmediateFlowVisible());
	}

	@Test
	public void startUpdateBeforeTheInfoArrivesOpensTheFlowOnceItDoes() {
		// There is no idle before startUpdate, so the info is still pending; the flow has to open
		// once idling delivers it.
		new AndroidUpdateManager(mActivity).startUpdate();
		idle();
		assertTrue(mPlayStore.isConfirmationDialogVisible());
	}

	@Test
	public void flexibleUpdateReportsProgressAndEnd() {
		startDownload();
		mPlayStore.setTotalBytesToDownload(100);
		mPlayStore.setBytesDownloaded(40);
		mPlayStore.downloadCompletes();
		// Setting the total alone already reports 0/100, before any bytes arrive.
		assertEquals(Arrays.asList("0/100", "40/100", "downloaded"), mCalls);
	}

	@Test
	public void checkForAnUpdateResumesOnlyAnUpdateInProgress() {
		// Version 42 is offered but nothing is downloading, so this check must not open the
		// confirmation.
		newManager(false).checkForAnUpdate();
		idle();
		assertFalse(mPlayStore.isConfirmationDialogVisible());

		// The manager that started the download opens no second flow, then goes silent.
		AndroidUpdateManager started = startDownload();
		started.checkForAnUpdate();
		idle();
		assertFalse(mPlayStore.isConfirmationDialogVisible());
		started.addOnUpdateListener(null);
		AndroidUpdateManager resumed = newManager(false);
		// Drops the onUpdate the new manager recorded, leaving only what the resumed download
		// reports.
		mCalls.clear();
		resumed.checkForAnUpdate();
		idle();
		mPlayStore.setTotalBytesToDownload(100);
		assertEquals(Arrays.asList("0/100"), mCalls);
	}

	@Test
	public void completeUpdateInstallsAndStopsProgress() {
		AndroidUpdateManager manager = startDownload();
		// Too early for the Play Store to install, but the progress callbacks stop all the same.
		manager.completeUpdate();
		mPlayStore.setBytesDownloaded(10);
		mPlayStore.downloadCompletes();
		assertEquals(Arrays.asList(), mCalls);
		// Once the download has completed, the same call reaches the install.
		manager.completeUpdate();
		assertTrue(mPlayStore.isInstallSplashScreenVisible());
	}

	@Test
	public void noDataIsReportedAsNoUpdateAndZeroDays() {
		mPlayStore.setUpdateNotAvailable();
		mPlayStore.setClientVersionStalenessDays(null);
		newManager(false);
		// The version code from setUp is still reported, and a null staleness comes through as 0.
		assertEquals(Arrays.asList("update 42 false false 0 0"), mCalls);
	}

	@Test
	public void failedDownloadIsNotForwarded() {
		startDownload();
		// The listener has no failure callback, and the failure sends no progress or downloaded
		// entry either.
		mPlayStore.downloadFails();
		assertEquals(Arrays.asList(), mCalls);
	}
}
