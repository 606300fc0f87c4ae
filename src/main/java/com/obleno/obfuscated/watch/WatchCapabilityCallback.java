package com.obleno.obfuscated.watch;

import android.content.Context;

import androidx.activity.ScopeFactory;

import com.google.android.gms.wearable.internal.zzfe;

import coroutines.CoroutineLauncher;
import coroutines.DispatcherProvider;

import java.util.Set;

import messaging.VideoListViewHolder;

import tasks.CallbackExecutors;
import tasks.CancelListener;
import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.ListenableTask;
import tasks.SuccessListener;
import tasks.TaskResult;

import wearable.AdBreakCollector;
import wearable.CapabilityResult;
import wearable.MessageChannel;
import wearable.MessageClientProvider;

public final class WatchCapabilityCallback<TResult> implements CompleteListener<CapabilityResult> {
    public final Context context;
    public final WatchOpportunityUtils.ProbeParams params;
    /**
     * Passed through unchanged to completeRequest on every exit path.
     */
    public final boolean allowFallback;
    public final String path;

    public WatchCapabilityCallback(Context context, WatchOpportunityUtils.ProbeParams probeParams, boolean z, String str) {
        this.context = context;
        this.params = probeParams;
        this.allowFallback = z;
        this.path = str;
    }

    @Override
    public final void onComplete(TaskResult<CapabilityResult> task) {
        if (task.isSuccessful()) {
            CapabilityResult capability = task.getResult();
            Set<AdBreakCollector> nodes = capability != null ? capability.getNodes() : null;
            // A null result, null nodes or an empty set all count as zero nodes and fall through
            // to the "0" path.
            if ((nodes != null ? nodes.size() : 0) > 0) {
                this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.WATCH_OPPORTUNITY.getRawValue(), "1");
                final VideoListViewHolder messageClient = MessageClientProvider.get(this.context);
                // Adds the watch's tap-tap capability reply to the request, then completes it.
                final MessageChannel.MessageListener doctorapptViewHoder = new MessageChannel.MessageListener() {
                    @Override
                    public final void onMessage(zzfe messageEvent) {
                        ((MessageChannel) messageClient).removeListener(this);
                        String str = messageEvent.b;
                        if (str != null) {
                            // Switch on the hash codes of the two reply paths.
                            int pathHash = str.hashCode();
                            // Any path other than the two known ones adds no tap-tap parameter,
                            // but the request still completes.
                            if (pathHash != 1520093039) {
                                // Checking equals after matching the hash guards against a
                                // different string with the same hash.
                                if (pathHash == 2127678914 && str.equals("/watch-tap-tap_capability_true")) {
                                    WatchCapabilityCallback.this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.TAP_TAP_CAPABILITY_WATCH.getRawValue(), "true");
                                }
                            } else if (str.equals("/watch-tap-tap_capability_false")) {
                                WatchCapabilityCallback.this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.TAP_TAP_CAPABILITY_WATCH.getRawValue(), "false");
                            }
                        }
                        WatchCapabilityCallback<TResult> watchCapabilityCallback = WatchCapabilityCallback.this;
                        WatchOpportunityUtils.ProbeParams probeParams = watchCapabilityCallback.params;
                        // Completes the request whether or not a tap-tap parameter was added.
                        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, watchCapabilityCallback.allowFallback, watchCapabilityCallback.path, probeParams.callback);
                    }
                };
                ListenableTask registration = messageClient.addListener(doctorapptViewHoder);
                // If registration is cancelled or fails, the listener is removed and the request
                // completes without a reply, so the caller always gets its callback.
                registration.addCancelListener(CallbackExecutors.MAIN, new CancelListener() {
                    @Override
                    public final void onCancel() {
                        ((MessageChannel) messageClient).removeListener(doctorapptViewHoder);
                        WatchCapabilityCallback<TResult> watchCapabilityCallback = WatchCapabilityCallback.this;
                        WatchOpportunityUtils.ProbeParams probeParams = watchCapabilityCallback.params;
                        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, watchCapabilityCallback.allowFallback, watchCapabilityCallback.path, probeParams.callback);
                    }
                });
                registration.addFailureListener(CallbackExecutors.MAIN, new FailureListener() {
                    @Override
                    public final void onFailure(Exception it) {
                        ((MessageChannel) messageClient).removeListener(doctorapptViewHoder);
                        WatchCapabilityCallback<TResult> watchCapabilityCallback = WatchCapabilityCallback.this;
                        WatchOpportunityUtils.ProbeParams probeParams = watchCapabilityCallback.params;
                        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, watchCapabilityCallback.allowFallback, watchCapabilityCallback.path, probeParams.callback);
                    }
                });
                Set capturedNodes = nodes;
                // Once the listener is registered, a background job is started. Completion then
                // waits for the reply handled above.
                registration.addSuccessListener(CallbackExecutors.MAIN, new SuccessListener() {
                    @Override
                    public final void onSuccess(Object o) {
                        CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.background), null, null, new CapabilityProbeJob(this, null), 3);
                    }
                });
                // Returns here so that the "0" path below never runs once a node was found.
                return;
            }
        }
        this.params.uriBuilder.appendQueryParameter(WatchOpportunityUtils.QueryParam.WATCH_OPPORTUNITY.getRawValue(), "0");
        WatchOpportunityUtils.ProbeParams probeParams = this.params;
        WatchOpportunityUtils.completeRequest(probeParams.context, probeParams.uriBuilder, this.allowFallback, this.path, probeParams.callback);
    }
}
