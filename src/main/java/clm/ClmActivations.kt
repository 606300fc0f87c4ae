package clm

/** Activations the classification models give, per ad server. */
data class ClmActivations(val dfp: List<String>, val appnexus: List<String>)
