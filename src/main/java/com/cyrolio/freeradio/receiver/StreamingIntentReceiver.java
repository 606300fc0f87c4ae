/*
 * Receiver subclass that points the framework's streaming-intent handling at this app's two
 * services. These are the on-demand service and the streaming service, both empty subclasses in
 * the parent package.
 */
package com.cyrolio.freeradio.receiver;

import com.cyrolio.freeradio.BauerOnDemandService;
import com.cyrolio.freeradio.BauerStreamingService;

public class StreamingIntentReceiver extends com.renvolia.framework.receiver.StreamingIntentReceiver {
    @Override // com.renvolia.framework.receiver.StreamingIntentReceiver
    public final Class onDemandServiceClass() {
        return BauerOnDemandService.class;
    }

    @Override // com.renvolia.framework.receiver.StreamingIntentReceiver
    public final Class streamingServiceClass() {
        return BauerStreamingService.class;
    }
}
