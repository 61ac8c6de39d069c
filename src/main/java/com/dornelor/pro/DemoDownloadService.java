/*
 * Runs ExoPlayer downloads as a foreground service, taking its DownloadManager from the shared
 * DownloadUtil instance and showing one progress notification for all current downloads. Each
 * download that completes or fails gets its own notification. That notification's id comes from a
 * static counter starting at 2, so it never equals the foreground id 1.
 */
package com.dornelor.pro;

import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;

import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class DemoDownloadService extends DownloadService {
    /**
     * Static, so all instances share it; the constructor resets it to 2, so ids restart at 2 for
     * each new service instance and may replace earlier finished-download notifications.
     */
    private static int nextNotificationId = 2;
    private DownloadNotificationHelper notificationHelper;

    public DemoDownloadService() {
        // Foreground notification id 1, refreshed every 1000 ms on channel "download_channel"; the
        // final 0 gives the channel no description resource.
        super(1, 1000, "download_channel", R.string.exo_download_notification_channel_name, 0);
        nextNotificationId = 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationHelper = new DownloadNotificationHelper(this, "download_channel");
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return DownloadUtil.getInstance(getApplicationContext()).getDownloadManager();
    }

    @Override
    protected PlatformScheduler getScheduler() {
        if (Util.SDK_INT >= 21) {
            // On API 21 and later the platform job scheduler, under job id 1, can restart the
            // service to continue downloads; older versions get null and no scheduler.
            return new PlatformScheduler(this, 1);
        }
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> list) {
        return this.notificationHelper.buildProgressNotification(this, R.drawable.ic_download, null, null, list);
    }

    @Override
    protected void onDownloadChanged(Download download) {
        Notification notification;
        int state = download.state;
        if (state == Download.STATE_COMPLETED) {
            // The request's custom data bytes, decoded as UTF-8, become the notification text.
            notification = this.notificationHelper.buildDownloadCompletedNotification(this, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data));
        } else if (state != Download.STATE_FAILED) {
            // Only completed and failed downloads get a notification; every other state returns
            // here.
            return;
        } else {
            notification = this.notificationHelper.buildDownloadFailedNotification(this, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data));
        }
        NotificationUtil.setNotification(this, nextNotificationId++, notification);
    }
}
