/*
 * Turns each combined value into one segment request and emits the API reply downstream before the
 * next value is taken.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import kotlinx.coroutines.flow.FlowCollector

class ClmResponseEmitter(
    private val downstream: FlowCollector<Any?>,
    private val provider: ClmProvider
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value that is not a Pair throws ClassCastException.
        val (segments, userId) = value as Pair<List<String>, String>

        val response = provider.api.getClassificationModelSegments(
            ClmSegmentationRequest(
                userId = userId,
                segmentIds = segments.mapNotNull { it.toIntOrNull() }
            )
        )

        downstream.emit(response)
    }
}
