/*
 * Static wrapper over the system DownloadManager. init stores the Context and looks up the
 * service. addRequestToQueue then enqueues a download of a URL into the public Downloads folder
 * under the given file name. init has to run first, because until then both static fields are
 * null.
 */
package com.bellevio.shared;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadHelper {
	private static DownloadManager downloadManager;

	private static Context mContext;

	private DownloadHelper() {

	}

	public static void init(Context context) {
		mContext = context;
		downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	public static void addRequestToQueue(String fileName, String remoteFileUrl) {
		Uri downloadUri = Uri.parse(remoteFileUrl);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);
		request.setDescription(fileName);
		// Allows Wi-Fi or mobile data but not roaming, and keeps a notification after the download
		// completes.
		downloadManager.enqueue(request
				.setAllowedNetworkTypes(
						DownloadManager.Request.NETWORK_WIFI
								| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle(fileName)
				.setDescription(fileName)
				.setNotificationVisibility(
						DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName));

	}

	public static DownloadManager getManager() {
		if (downloadManager == null) {
			downloadManager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}

}
