package app.launch;

import android.widget.LinearLayout;

import com.bratebex.listen.controller.activity.MainActivity;

/**
 * Runnable chosen by kind: 0 shows the GDPR consent view on a MainActivity. (The crash-report
 * SDK's forced-upload case merged into this class reached only that SDK's internals, which no
 * served library offers, and no job ran it; it is left out.)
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
        }
    }
}
