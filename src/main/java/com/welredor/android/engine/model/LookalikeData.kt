package com.welredor.android.engine.model

/** The lookalike models the user is scored against: per model, the weight of each segment. */
data class LookalikeData(val models: List<Model>) {
    data class Model(val id: String, val weights: Map<String, Double>)
}
