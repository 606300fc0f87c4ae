/*
 * Sends the tracking requests for one event type on a background thread: each tracking event whose
 * type matches eventName, ignoring case, and whose url is set gets a GET through the player's
 * OkHttp client. A null list sends nothing.
 */
package app.advert;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.okhttp3.AimAdvertTrackingEvent;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImpressionSender implements Runnable {
    public final AdvertPlayer player;
    public final String eventName;
    public final ArrayList<AimAdvertTrackingEvent> events;

    public ImpressionSender(AdvertPlayer advertPlayer, ArrayList<AimAdvertTrackingEvent> eventList, String str) {
        this.player = advertPlayer;
        this.events = eventList;
        this.eventName = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.events != null) {
            AdvertPlayer advertPlayer = this.player;
            // The client is stored on the player, so later senders reuse it instead of creating
            // another.
            if (advertPlayer.httpClient == null) {
                advertPlayer.httpClient = MainApplication.createHttpClient();
            }
            Iterator<AimAdvertTrackingEvent> it = this.events.iterator();
            while (it.hasNext()) {
                AimAdvertTrackingEvent next = it.next();
                String str = next.type;
                if (str != null && str.equalsIgnoreCase(this.eventName) && next.url != null) {
                    AdvertPlayer currentPlayer = AdvertPlayer.current;
                    // Request.Builder defaults to GET, so each tracking URL is simply fetched
                    // once.
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(next.url);
                    Request request = requestBuilder.build();
                    try {
                        // The response is closed without being checked, and IOException is
                        // swallowed, so tracking never affects playback.
                        this.player.httpClient.newCall(request).execute().close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
