package com.welredor.android.config.api.model

/** The SDK configuration served by the SDK server. */
data class SdkConfiguration(
    /** Per ad server, the activation ids to pass on when the user is in them. */
    val reactions: Map<String, Reaction> = emptyMap(),
    val jitterTimeInSeconds: Long = 0,
    val errorRetentionSeconds: Long = 0,
    val maxErrorCount: Int = 0,
    val clm: Clm = Clm(),
    /** Metrics are kept for this percentage of samples (a sample is 0..100). */
    val metricsSamplePercentage: Int = 0,
    /** No more metrics are kept while this many wait to be sent. */
    val maxStoredMetrics: Int = 0,
) {
    data class Reaction(val ids: List<String> = emptyList())

    /** Classification models: how long to wait for query states before asking the server. */
    data class Clm(val clmTimeoutMilliseconds: Long = 0)
}
