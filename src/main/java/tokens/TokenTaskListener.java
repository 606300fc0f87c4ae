package tokens;

import analytics2.SerendipityTracker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the push token fetched at start-up, hands it to Serendipity and stores it, as
 * BauerFirebaseMessagingService.onNewToken does with a new one.
 */
public final class TokenTaskListener implements OnCompleteListener<String> {
    private final SerendipityTracker tracker;

    public TokenTaskListener(SerendipityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            String token = task.getResult();
            if (tracker.serendipity != null) {
                tracker.serendipity.onNewToken(token);
            }
            tracker.app.settings.putString("fcmToken", token);
            tracker.app.settings.putBoolean("settings_token_sent", true);
            tracker.app.settings.commit();
        }
    }
}
