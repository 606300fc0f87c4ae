package app.launch;

import android.widget.LinearLayout;

import com.bratebex.listen.controller.activity.MainActivity;
import com.google.android.datatransport.Priority;

import crash.CrashReportData;

import eventtransport.EventTransport;

import reporting.ReportUploadQueue;

import transportruntime.DefaultEventTransport;
import transportruntime.TransportService;
import transportruntime.TransportTarget;

import java.util.concurrent.CountDownLatch;

/**
 * Runnable chosen by kind: 0 shows the GDPR consent view on a MainActivity; any other value
 * uploads queued crash reports and releases the latch.
 */
public final class UploadOrConsentRunnable implements Runnable {

    public final Object payload;
    public final int kind;
    public final Object target;


    public UploadOrConsentRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                LinearLayout consentView = (LinearLayout) payload;
                MainActivity mainActivity = MainActivity.instance;
                activity.showGdprConsent(consentView);
            }
            break;
            default: {
                ReportUploadQueue eventStoreBase = (ReportUploadQueue) target;
                CountDownLatch countDownLatch = (CountDownLatch) payload;
                final EventTransport<CrashReportData> transport = eventStoreBase.transport;
                Priority priority = Priority.HIGHEST;
                // Only the default transport exposes the context needed to upload.
                if (!(transport instanceof DefaultEventTransport)) {
                    throw new IllegalArgumentException("Expected instance of TransportImpl.");
                }
                TransportTarget transportContext = ((DefaultEventTransport) transport).transportContext
                        .withPriority(priority);
                TransportService.getInstance().uploader.upload(transportContext, 1);
                // The latch is released only on success; if the cast or the upload throws, a
                // waiting thread is never released.
                countDownLatch.countDown();
            }
            break;
        }
    }
}
