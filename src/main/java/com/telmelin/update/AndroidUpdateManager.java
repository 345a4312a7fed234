package com.telmelin.update;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

public class AndroidUpdateManager {

	private Activity mActivity;

	private OnUpdateListener mOnUpdateListener;

	private AppUpdateManager mAppUpdateManager;

	private AppUpdateInfo mAppUpdateInfo;

	private int mUpdateType;

	private boolean mStartUpdatePending;

	/**
	 * Passed to startUpdateFlowForResult, so the update flow's result comes back to the activity's
	 * onActivityResult under this request code.
	 */
	private static final int REQUEST_CODE = 666;

	/**
	 * UpdateManager Constructor
	 *
	 * @param activity Your current activity
	 */
	public AndroidUpdateManager(Activity activity) {
		this.mActivity = activity;
		// Set before the info request so mUpdateType has a value when isUpdateTypeAllowed is
		// checked in the callback.
		setUpdateTypeFlexible();
		this.mAppUpdateManager = AppUpdateManagerFactory.create(activity);
		this.mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				// startUpdate passes this stored info to the flow, so one called before this
				// callback has run starts here.
				mAppUpdateInfo = appUpdateInfo;
				if (mStartUpdatePending) {
					startUpdate();
				}
				int availableVersionCode = appUpdateInfo.availableVersionCode();
				boolean isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
				boolean isUpdateTypeAllowed = appUpdateInfo.isUpdateTypeAllowed(mUpdateType);
				Integer clientVersionStalenessDays = appUpdateInfo.clientVersionStalenessDays();
				// A null staleness (no data) is reported as 0 days.
				int updateStalenessDays = clientVersionStalenessDays == null ? 0 : clientVersionStalenessDays;
				int updatePriority = appUpdateInfo.updatePriority();
				// A listener added after this callback has fired never receives onUpdate.
				if (mOnUpdateListener != null) {
					mOnUpdateListener.onUpdate(availableVersionCode, isUpdateAvailable, isUpdateTypeAllowed, updateStalenessDays, updatePriority);
				}
			}
		});
	}

	/**
	 * Call this method to check if an update is available and ready
	 *
	 * If a flexible update hasn't been completed this method should be called in onResume()
	 */
	public void checkForAnUpdate() {
		if (mAppUpdateManager != null) {
			mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
				@Override
				public void onSuccess(AppUpdateInfo appUpdateInfo) {
					mAppUpdateInfo = appUpdateInfo;
					// Only resumes an update that is already downloaded or already in progress.
					// Fresh updates are started through startUpdate.
					if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
						startUpdate();
					}
				}
			});
		}
	}

	/**
	 * Add a OnUpdateListener
	 *
	 * @param onUpdateListener A OnUpdateListener
	 */
	public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.mOnUpdateListener = onUpdateListener;
	}

	/**
	 * Forwards only DOWNLOADING and DOWNLOADED states. Every other install status is ignored.
	 */
	private final InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
		@Override
		public void onStateUpdate(InstallState state) {
			if (state.installStatus() == InstallStatus.DOWNLOADING) {
				long bytesDownloaded = state.bytesDownloaded();
				long totalBytesToDownload = state.totalBytesToDownload();
				if (mOnUpdateListener != null) {
					mOnUpdateListener.onUpdateDownloading(bytesDownloaded, totalBytesToDownload);
				}
			} else if (state.installStatus() == InstallStatus.DOWNLOADED) {
				if (mOnUpdateListener != null) {
					mOnUpdateListener.onUpdateDownloaded();
				}
			}
		}
	};

	/**
	 * Get update for a flexible update type, with an option to complete the update in the background
	 */
	public void setUpdateTypeFlexible() {
		this.mUpdateType = AppUpdateType.FLEXIBLE;
	}

	/**
	 * Get update for a immediate update type
	 */
	public void setUpdateTypeImmediate() {
		this.mUpdateType = AppUpdateType.IMMEDIATE;
	}

	/**
	 * Start the update process
	 */
	public void startUpdate() {
		if (mAppUpdateInfo == null) {
			mStartUpdatePending = true;
			return;
		}
		// Registered before the flow starts so that download progress reaches mOnUpdateListener.
		mAppUpdateManager.registerListener(listener);
		try {
			mAppUpdateManager.startUpdateFlowForResult(mAppUpdateInfo, mUpdateType, mActivity, REQUEST_CODE);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			mAppUpdateManager.unregisterListener(listener);
		}
	}

	/**
	 * Complete a flexible update
	 */
	public void completeUpdate() {
		// Progress callbacks stop here, before the downloaded update is installed.
		mAppUpdateManager.unregisterListener(listener);
		mAppUpdateManager.completeUpdate();
	}
}
