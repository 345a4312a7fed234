package com.telmelin.update;

/**
 * onUpdate comes only from the info request made in the manager's constructor. The two download
 * callbacks arrive only after startUpdate, and they stop once completeUpdate unregisters the
 * install listener.
 */
public interface OnUpdateListener {

	/**
	 * Called with useful information about the app update
	 *
	 * @param availableVersionCode The Play Store version code of the app update
	 * @param isUpdateAvailable true if an update is available
	 * @param isUpdateTypeAllowed true if the update type the update manager was set to request is allowed
	 * @param updateStalenessDays The number of days elapsed since the last update was available in the Play Store.
	 *                            0 if this information is not available, otherwise the number of days
	 * @param updatePriority A value between 0 and 5 indicating the priority of the update, as set by the Play Console
	 */
	void onUpdate(int availableVersionCode, boolean isUpdateAvailable, boolean isUpdateTypeAllowed, int updateStalenessDays, int updatePriority);

	/**
	 * Called when a flexible update is downloading, returning bytes downloaded so far and total bytes for the full update
	 *
	 * @param bytesDownloaded The bytes downloaded so far
	 * @param totalBytesToDownload The total bytes of the full update
	 */
	void onUpdateDownloading(long bytesDownloaded, long totalBytesToDownload);

	/**
	 * Called when a flexible update is downloaded and is ready to be completed and installed.
	 * A snackbar or similar should be presented where the user can initiate completeUpdate()
	 */
	void onUpdateDownloaded();
}
