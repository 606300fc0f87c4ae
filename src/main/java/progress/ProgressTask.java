package progress;

import android.os.Bundle;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingApplication;

import java.util.TimerTask;

/**
 * The application's progress timer task: while on-demand audio plays (on the cast device or
 * locally), it reports the position and duration to the on-demand listeners as a PROGRESS event.
 */
public final class ProgressTask extends TimerTask {

    public final MainApplication app;

    public ProgressTask(MainApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        if (app.onDemandBinder == null || !app.isOnDemandPlaying()) {
            return;
        }
        int position = app.getCurrentPosition();
        int duration = app.getDuration();
        if (duration <= 0) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("progressPercent", (int) (position * 100L / duration));
        data.putInt("progressMs", position);
        data.putInt("durationMs", duration);
        app.onDemandBinder.notifyState(StreamingApplication.PlayerState.PROGRESS, data);
    }
}
