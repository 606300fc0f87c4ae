package app.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction$Type;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The actions (notifications) the SDK received, with what became of them: queued, displayed,
 * clicked, dismissed or failed. Uploaded actions and action history are kept with their sent flag.
 */
public final class ActionStore extends EncryptedRowStore {

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            return "action:" + ((ContainerAction) item).getActionId();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerAction) item).getReceivedTimestamp();
        }
    };

    private static final RowKey HISTORY_KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            final ContainerAction action = (ContainerAction) item;
            return "history:" + action.getActionId() + ":" + action.getActionTimestamp();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerAction) item).getActionTimestamp();
        }
    };

    public ActionStore(final Context context) {
        super(context, "norrilor_action.db", "action_table");
    }

    /** Stores (or replaces) one received action, not uploaded yet. */
    public void insert(final ContainerAction action) {
        putRows(Collections.singletonList(action), KEY, false);
    }

    public void saveActions(final List<ContainerAction> actions, final boolean sent) {
        putRows(actions, KEY, sent);
    }

    public void saveHistory(final List<ContainerAction> actions, final boolean sent) {
        putRows(actions, HISTORY_KEY, sent);
    }

    public ContainerAction getAction(final String actionId) {
        final ArrayList<ContainerAction> rows = getRows(ContainerAction.class, "row_key = ?", new String[]{"action:" + actionId}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The actions not uploaded yet, and the history not uploaded yet. */
    public ArrayList<ContainerAction> getUnsentActions() {
        return getRows(ContainerAction.class, "row_key LIKE ? AND sl_sent = ?", new String[]{"action:%", "0"}, null);
    }

    public ArrayList<ContainerAction> getUnsentHistory() {
        return getRows(ContainerAction.class, "row_key LIKE ? AND sl_sent = ?", new String[]{"history:%", "0"}, null);
    }

    /** The stored actions of the type that have not expired at the time. */
    public ArrayList<ContainerAction> loadActions(final CvcqlAction$Type type, final long now) {
        final ArrayList<ContainerAction> actions = new ArrayList<>();
        for (final ContainerAction action : getRows(ContainerAction.class, "row_key LIKE ?", new String[]{"action:%"}, null)) {
            if (type.equals(action.getActionType()) && action.getExpires() > now) {
                actions.add(action);
            }
        }
        return actions;
    }

    /** The user dismissed the action's notification. */
    public void dismiss(final String actionId) {
        final ContainerAction action = getAction(actionId);
        if (action != null) {
            action.setActionDismissed(true);
            update(action);
        }
    }

    /** Records an action event (a click) in the history. */
    public void record(final ContainerAction action) {
        final ContainerAction stored = getAction(action.getActionId());
        if (stored != null) {
            stored.setActionClicked(true);
            update(stored);
        }
        saveHistory(Collections.singletonList(action), false);
    }

    public void markDisplayed(final String actionId, final boolean foreground) {
        final ContainerAction action = getAction(actionId);
        if (action != null) {
            action.setActionDisplayed(true);
            action.setActionForeground(foreground);
            update(action);
        }
    }

    public void saveBitmap(final String actionId, final Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final String encoded = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        putRows(Collections.singletonList(encoded), new RowKey() {
            @Override
            public String key(final Object item) {
                return "bitmap:" + actionId;
            }

            @Override
            public long timestamp(final Object item) {
                return System.currentTimeMillis();
            }
        }, false);
    }

    public Bitmap loadBitmap(final String actionId) {
        final ArrayList<String> rows = getRows(String.class, "row_key = ?", new String[]{"bitmap:" + actionId}, "1");
        if (rows.isEmpty()) {
            return null;
        }
        final byte[] bytes = Base64.decode(rows.get(0), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void update(final ContainerAction action) {
        putRows(Collections.singletonList(action), KEY, false);
    }
}
