/*
 * Completion handler for a wearable capability lookup; it records on params.uriBuilder whether a
 * watch node was found, then finishes through WatchOpportunityUtils.completeRequest. With no
 * successful result or no nodes, it appends the watch-opportunity flag as "0" and completes at
 * once. With nodes, it appends "1" and registers a message listener. Once registration succeeds,
 * it launches CapabilityProbeJob on an IO coroutine. The listener's reply, or a cancelled or
 * failed registration, completes the request.
 */
package com.obleno.obfuscated.watch;

import android.content.Context;

import kotlinx.coroutines.CoroutineScopeKt;

import com.google.android.gms.wearable.MessageEvent;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import java.util.Set;

import com.google.android.gms.wearable.MessageClient;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;
import kotlin.coroutines.EmptyCoroutineContext;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.CapabilityInfo;
import kotlinx.coroutines.CoroutineStart;
import com.google.android.gms.wearable.Wearable;

public final class WatchCapabilityCallback<TResult> implements OnCompleteListener<CapabilityInfo> {
    public final Context context;
    public final WatchOpportunityUtils.ProbeParams params;
    public final boolean allowFallback;
    public final String path;

    /**
     * params, allowFallback and path go unchanged into completeRequest on every completion path.
     */
    public WatchCapabilityCallback(Context context, WatchOpportunityUtils.ProbeParams probeParams, boolean z, String str) {
        this.context = context;
        this.params = probeParams;
        this.allowFallback = z;
        this.path = str;
    }

    @Override
    public final void onComplete(Task<CapabilityInfo> task) {
        if (task.isSuccessful()) {
            CapabilityInfo capability = task.getResult();
            // A null result or null node set counts as zero nodes and falls through to the "0"
            // branch.
            Set<Node> nodes = capability != null ? capability.getNodes() : null;
            if ((nodes != null ? nodes.size() : 0) > 0) {
                this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.WATCH_OPPORTUNITY.getRawValue(), "1");
                // The same client instance is captured by the listener and by both registration
                // handlers, so each of them can remove the listener.
                final MessageClient messageClient = Wearable.getMessageClient(this.context);
                // Adds the watch's tap-tap capability reply to the request, then completes it.
                final MessageClient.OnMessageReceivedListener doctorapptViewHoder = new MessageClient.OnMessageReceivedListener() {
                    @Override
                    public final void onMessageReceived(MessageEvent messageEvent) {
                        ((MessageClient) messageClient).removeListener(this);
                        String str = messageEvent.getPath();
                        if (str != null) {
                            // Switch on the hash codes of the two reply paths.
                            int pathHash = str.hashCode();
                            // After a hash match, equals confirms the exact path; any other path,
                            // or a null one, adds no tap-tap parameter.
                            if (pathHash != 1520093039) {
                                if (pathHash == 2127678914 && str.equals("/watch-tap-tap_capability_true")) {
                                    WatchCapabilityCallback.this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.TAP_TAP_CAPABILITY_WATCH.getRawValue(), "true");
                                }
                            } else if (str.equals("/watch-tap-tap_capability_false")) {
                                WatchCapabilityCallback.this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.TAP_TAP_CAPABILITY_WATCH.getRawValue(), "false");
                            }
                        }
                        // Completion runs for every received message, including unknown paths, so
                        // the request finishes with or without the tap-tap parameter.
                        WatchCapabilityCallback<TResult> watchCapabilityCallback = WatchCapabilityCallback.this;
                        WatchOpportunityUtils.ProbeParams probeParams = watchCapabilityCallback.params;
                        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, watchCapabilityCallback.allowFallback, watchCapabilityCallback.path, probeParams.callback);
                    }
                };
                Task<Void> registration = messageClient.addListener(doctorapptViewHoder);
                // If registration is cancelled or fails, the listener is removed and the request
                // completes with only the "1" opportunity flag; both handlers run on the main
                // thread.
                registration.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new OnCanceledListener() {
                    @Override
                    public final void onCanceled() {
                        ((MessageClient) messageClient).removeListener(doctorapptViewHoder);
                        WatchCapabilityCallback<TResult> watchCapabilityCallback = WatchCapabilityCallback.this;
                        WatchOpportunityUtils.ProbeParams probeParams = watchCapabilityCallback.params;
                        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, watchCapabilityCallback.allowFallback, watchCapabilityCallback.path, probeParams.callback);
                    }
                });
                registration.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                    @Override
                    public final void onFailure(Exception it) {
                        ((MessageClient) messageClient).removeListener(doctorapptViewHoder);
                        WatchCapabilityCallback<TResult> watchCapabilityCallback = WatchCapabilityCallback.this;
                        WatchOpportunityUtils.ProbeParams probeParams = watchCapabilityCallback.params;
                        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, watchCapabilityCallback.allowFallback, watchCapabilityCallback.path, probeParams.callback);
                    }
                });
                Set capturedNodes = nodes;
                // The probe job starts only after registration succeeds, in a coroutine scope on
                // the IO dispatcher made for this launch, and it gets the found nodes and the
                // context.
                registration.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object o) {
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CapabilityProbeJob(capturedNodes, context));
                    }
                });
                // Returning here skips the "0" path below; from now on only the message listener
                // or a cancelled or failed registration calls completeRequest.
                return;
            }
        }
        // Unsuccessful tasks also land here, so a lookup error is reported the same way as no
        // watch.
        this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.WATCH_OPPORTUNITY.getRawValue(), "0");
        WatchOpportunityUtils.ProbeParams probeParams = this.params;
        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, this.allowFallback, this.path, probeParams.callback);
    }
}
