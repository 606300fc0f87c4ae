/*
 * Shows an on-demand item's listening progress as a percentage bar and a line made of the publish
 * date plus either the total length or the time left. bindProgress reads the stored position from
 * ListeningManager and the item's length, then works out the percentage. It posts a runnable to
 * the progress bar, so the view changes run later from the bar's message queue. The runnable sets
 * the bar and the text only when they differ from what is shown, and hides the bar for expired
 * items.
 */
package analytics2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;
import com.renvolia.framework.controller.MainApplication;

public final class PlaybackProgressBinder {

    /**
     * Values are read now on the calling thread and captured in the runnable, so a position change
     * after this call shows only on the next bind.
     */
    public static void bindProgress(TextView progressTextView, ProgressBar progressBar, AudibleOnDemandItem item) {
        // The stored position is looked up by the item's id.
        int currentProgressMs = ListeningManager.getInstance().getProgressMs(item.id);
        int durationMs = item.getDurationMs();
        // Integer percentage, truncated: 90000 ms of 3600000 ms gives 900000 / 3600000 = 0. A
        // duration of zero gives 0, and the product is computed as a long so it cannot overflow.
        int progressPercentage = durationMs == 0 ? 0 : (int) ((long) currentProgressMs * 100 / durationMs);
        // View.post queues the runnable to run on the bar's UI thread.
        progressBar.post(new ProgressUpdateRunnable(progressTextView, progressBar, item, progressPercentage,
                currentProgressMs, durationMs));
    }

    /**
     * Holds a snapshot of one bind call; every view write happens in run.
     */
    private static class ProgressUpdateRunnable implements Runnable {

        private final TextView progressTextView;
        private final ProgressBar progressBar;
        private final int progressPercentage;
        private final AudibleOnDemandItem item;
        private final int currentProgressMs;
        private final int durationMs;

        public ProgressUpdateRunnable(TextView progressTextView, ProgressBar progressBar, AudibleOnDemandItem item,
                int progressPercentage, int currentProgressMs, int durationMs) {
            this.progressTextView = progressTextView;
            this.progressBar = progressBar;
            this.progressPercentage = progressPercentage;
            this.item = item;
            this.currentProgressMs = currentProgressMs;
            this.durationMs = durationMs;
        }

        @Override
        public void run() {
            // An expired item still gets its bar value and text set; only the bar is hidden.
            updateProgressBar(progressBar, progressPercentage);
            updateTimeText(item, currentProgressMs, durationMs);
            progressBar.setVisibility(item.isExpired() ? View.GONE : View.VISIBLE);
        }

        private void updateProgressBar(ProgressBar progressBar, int progressPercentage) {
            // Skipping an equal value avoids a needless setProgress on every rebind.
            if (progressBar.getProgress() != progressPercentage) {
                progressBar.setProgress(progressPercentage);
            }
        }

        private void updateTimeText(AudibleOnDemandItem item, int currentProgressMs, int durationMs) {
            StringBuilder timeTextBuilder = new StringBuilder();
            timeTextBuilder.append(item.getPubDate());
            timeTextBuilder.append(" • ");
            // A position of exactly zero counts as not started and shows the full length from
            // getDuration, which formatDuration treats as seconds, not from durationMs.
            if (currentProgressMs == 0) {
                int durationSeconds = item.getDuration();
                timeTextBuilder.append(formatDuration(durationSeconds));
            } else {
                // Truncated to whole seconds: 90000 ms played of 3600000 ms leaves 3510000 / 1000
                // = 3510 s, which formatTimeLeft turns into 58 minutes left.
                int timeLeftSeconds = (durationMs - currentProgressMs) / 1000;
                timeTextBuilder.append(formatTimeLeft(timeLeftSeconds));
            }
            String timeText = timeTextBuilder.toString();
            // The new text is compared with the view's current text and set only when it differs.
            if (!timeText.equals(progressTextView.getText().toString())) {
                progressTextView.setText(timeText);
            }
        }

        // Whole minutes only; anything under a minute is shown as one minute
        private String formatDuration(int durationSeconds) {
            // Labels come from the application's localized strings, so MainApplication.instance
            // must be a ListenMainApplication or this cast throws.
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
            // Seconds are truncated to minutes: 5430 s is 90 minutes, so hours 1 and minutes 30,
            // giving "1" with the hour label and "30" with the minutes label.
            int totalMinutes = durationSeconds / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            if (durationSeconds < 60) {
                return String.format("1 %s", application.getLocalizedString("time_minute"));
            }
            // At least 60 s reach this point, so zero minutes means one or more whole hours: 3600
            // s takes the singular label and 7200 s the plural.
            if (minutes == 0) {
                if (hours == 1) {
                    return String.format("%d %s", Integer.valueOf(hours), application.getLocalizedString("time_hour"));
                }
                return String.format("%d %s", Integer.valueOf(hours), application.getLocalizedString("time_hours"));
            }
            // Under an hour: 60 to 119 s gives one minute with the singular label, and anything
            // longer takes the plural.
            if (hours == 0) {
                if (minutes == 1) {
                    return String.format("1 %s", application.getLocalizedString("time_minute"));
                }
                return String.format("%d %s", Integer.valueOf(minutes), application.getLocalizedString("time_minutes"));
            }
            // One hour takes the singular hour label with a singular or plural minute label; two
            // or more hours take the plural hour label.
            if (hours == 1) {
                if (minutes == 1) {
                    return String.format("1 %s 1 %s", application.getLocalizedString("time_hour"),
                            application.getLocalizedString("time_minute"));
                }
                return String.format("%d %s %d %s", Integer.valueOf(hours), application.getLocalizedString("time_hour"),
                        Integer.valueOf(minutes), application.getLocalizedString("time_minutes"));
            }
            return String.format("%d %s %d %s", Integer.valueOf(hours), application.getLocalizedString("time_hours"),
                    Integer.valueOf(minutes), application.getLocalizedString("time_minutes"));
        }

        // Same rounding as formatDuration, followed by the "left" label
        private String formatTimeLeft(int timeLeftSeconds) {
            ListenMainApplication application = (ListenMainApplication) MainApplication.instance;
            int totalMinutes = timeLeftSeconds / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            // Negative time left, from a position past the duration, also lands here and shows one
            // minute left.
            if (timeLeftSeconds < 60) {
                return String.format("1 %s %s", application.getLocalizedString("time_minute"),
                        application.getLocalizedString("time_left"));
            }
            // Same branches as formatDuration, with the left label appended to every form.
            if (minutes == 0) {
                if (hours == 1) {
                    return String.format("%d %s %s", Integer.valueOf(hours), application.getLocalizedString("time_hour"),
                            application.getLocalizedString("time_left"));
                }
                return String.format("%d %s %s", Integer.valueOf(hours), application.getLocalizedString("time_hours"),
                        application.getLocalizedString("time_left"));
            }
            if (hours == 0) {
                if (minutes == 1) {
                    return String.format("1 %s %s", application.getLocalizedString("time_minute"),
                            application.getLocalizedString("time_left"));
                }
                return String.format("%d %s %s", Integer.valueOf(minutes), application.getLocalizedString("time_minutes"),
                        application.getLocalizedString("time_left"));
            }
            if (hours == 1) {
                if (minutes == 1) {
                    return String.format("1 %s 1 %s %s", application.getLocalizedString("time_hour"),
                            application.getLocalizedString("time_minute"), application.getLocalizedString("time_left"));
                }
                return String.format("%d %s %d %s %s", Integer.valueOf(hours), application.getLocalizedString("time_hour"),
                        Integer.valueOf(minutes), application.getLocalizedString("time_minutes"),
                        application.getLocalizedString("time_left"));
            }
            return String.format("%d %s %d %s %s", Integer.valueOf(hours), application.getLocalizedString("time_hours"),
                    Integer.valueOf(minutes), application.getLocalizedString("time_minutes"),
                    application.getLocalizedString("time_left"));
        }
    }
}
