/*
 * Keeps the app current through an AndroidUpdateManager made in onCreate, with the activity itself
 * as its listener. Each onResume asks for a fresh check, and onUpdate starts the update only when
 * one is available and its type is allowed. The download progress is only logged, and
 * onUpdateDownloaded has the manager complete the update.
 */
package com.telmelin.update.example;

import android.app.Activity;
import android.os.Bundle;

import com.telmelin.update.AndroidUpdateManager;
import com.telmelin.update.OnUpdateListener;

/**
 * An app's Activity that keeps itself up to date with a flexible update
 */
public class ExampleActivity extends Activity implements OnUpdateListener {

	private AndroidUpdateManager mUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdateManager = new AndroidUpdateManager(this);
		mUpdateManager.addOnUpdateListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a download already under way, so its progress and end reach this listener
		// again; the tests expect it to open no new flow.
		mUpdateManager.checkForAnUpdate();
	}

	@Override
	public void onUpdate(int availableVersionCode, boolean isUpdateAvailable, boolean isUpdateTypeAllowed, int updateStalenessDays, int updatePriority) {
		System.out.println("onUpdate: version " + availableVersionCode + ", available " + isUpdateAvailable + ", allowed " + isUpdateTypeAllowed
				+ ", " + updateStalenessDays + " days stale, priority " + updatePriority);
		if (isUpdateAvailable && isUpdateTypeAllowed) {
			mUpdateManager.startUpdate();
		}
	}

	@Override
	public void onUpdateDownloading(long bytesDownloaded, long totalBytesToDownload) {
		System.out.println("onUpdateDownloading: " + bytesDownloaded + " of " + totalBytesToDownload + " bytes");
	}

	@Override
	public void onUpdateDownloaded() {
		System.out.println("onUpdateDownloaded: completing the update");
		mUpdateManager.completeUpdate();
	}
}
