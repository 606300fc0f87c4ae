package core;

import android.content.Context;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.util.DateUtils;
import app.data.ClusterLoader;
import app.notify.ActionNotifier;
import app.targeting.ConditionEvaluator;

import com.google.gson.Gson;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction$Type;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlActionParent;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlNotification;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles a push message for the SDK: the "serendipity" entry of its JSON body holds a profile
 * action. The action's condition is evaluated against what the SDK knows of the user; when it
 * holds, the action is stored and its notification shown (or scheduled for its calendar time;
 * journey actions wait for their geofence). An action whose condition does not hold is recorded
 * with status 423.
 */
public final class MessageJob implements Runnable {
    public final ClusterLoader store;
    public final Context context;
    public final Map<String, String> data;

    public MessageJob(final ClusterLoader store, final Context context, final Map<String, String> data) {
        this.store = store;
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        final CvcqlProfileAction action;
        try {
            final Object entry = new JSONObject(data.get("pinpoint.jsonBody")).get("serendipity");
            final CvcqlActionParent parent = new Gson().fromJson(entry.toString(), CvcqlActionParent.class);
            action = parent != null ? parent.getProfileAction() : null;
        } catch (final Exception e) {
            return;
        }
        if (action == null || action.getActionId() == null || action.getCvcqlNotification() == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        final CvcqlNotification notification = action.getCvcqlNotification();
        final CvcqlAction$Type type = notification.getJourneyAction() != null ? CvcqlAction$Type.JOURNEY : CvcqlAction$Type.CALENDAR;
        if (!store.isConsentGranted()) {
            return;
        }
        final ProfileTrilean result = new ConditionEvaluator(context, store)
                .evaluateAndList(action.getCondition() != null ? Collections.singletonList(action.getCondition()) : null);
        if (result != ProfileTrilean.TRUE) {
            final ContainerAction failed = new ContainerAction(action, type, 423, now);
            synchronized (DatabaseLocks.actionLock) {
                new ActionStore(context).saveHistory(Collections.singletonList(failed), false);
            }
            return;
        }
        long absolute = now;
        if (type == CvcqlAction$Type.CALENDAR && notification.getCalendarAction() != null
                && notification.getCalendarAction().getAbsolute() != null) {
            final long parsed = DateUtils.parseIsoDate(notification.getCalendarAction().getAbsolute());
            absolute = parsed > 0 ? parsed : now;
        }
        final ContainerAction containerAction = new ContainerAction(action, type, absolute, type == CvcqlAction$Type.JOURNEY, now);
        synchronized (DatabaseLocks.actionLock) {
            new ActionStore(context).insert(containerAction);
        }
        if (type == CvcqlAction$Type.CALENDAR) {
            new ActionNotifier(context, store).displayAction(containerAction);
        }
    }
}
