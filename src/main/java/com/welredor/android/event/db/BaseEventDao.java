package com.welredor.android.event.db;

import com.welredor.android.event.db.model.EventEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The events table's data access (EventDao implements the queries). The default methods here
 * combine them: deleting many ids in chunks and keeping the table at most a given size.
 */
public abstract class BaseEventDao {
    /** SQLite takes at most 999 bound parameters in one statement. */
    private static final int MAX_IDS_PER_STATEMENT = 999;

    /** Deletes all events of a user. */
    public abstract void a(String userId);

    /** Number of events, re-emitted whenever the table changes. */
    public abstract Flowable b();

    /** Number of events. */
    public abstract int c();

    /** Number of events of a known user not yet published. */
    public abstract Flowable d();

    /** Deletes the events with these ids, in chunks that fit one statement; returns the count. */
    public int e(List<Long> ids) {
        int deleted = 0;
        for (int from = 0; from < ids.size(); from += MAX_IDS_PER_STATEMENT) {
            deleted += g(ids.subList(from, Math.min(ids.size(), from + MAX_IDS_PER_STATEMENT)));
        }
        return deleted;
    }

    /** Deletes the given number of oldest events; returns the count. */
    public abstract int f(int number);

    /** Deletes the events with these ids (at most 999 of them); returns the count. */
    public abstract int g(List<Long> ids);

    /** Number of events that have no user yet, re-emitted whenever the table changes. */
    public abstract Flowable i();

    /** Inserts the events, then drops the oldest beyond maxEvents; returns the new ids. */
    public List<Long> j(int maxEvents, EventEntity... events) {
        List<Long> ids = n(events);
        k(maxEvents);
        return ids;
    }

    /** Deletes the oldest events so that at most maxEvents remain. */
    public void k(int maxEvents) {
        int excess = c() - maxEvents;
        if (excess > 0) {
            f(excess);
        }
    }

    /** The events of a user, oldest first, leaving out those the server refused. */
    public abstract Single l(String userId);

    /** Sets the server's id of an event and its time. */
    public abstract void m(long id, Date time, String welredorId);

    /** Inserts the events; returns their new ids. */
    public abstract List n(EventEntity... events);

    /** The events that have no user yet, oldest first. */
    public abstract Single o();

    /** The events of known users not yet published, oldest first. */
    public abstract Single p();

    /** Updates the events; returns the number of rows changed. */
    public abstract int q(ArrayList events);
}
