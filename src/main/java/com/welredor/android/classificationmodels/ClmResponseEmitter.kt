package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import `in`.i_2
import on.d_2

class ClmResponseEmitter(
    private val downstream: d_2<Any?>,
    private val provider: ClmProvider
) : d_2<Any?> {
    override suspend fun emit(value: Any?) {
        // The value must be a Pair of segment list and user id; anything else fails the cast with
        // ClassCastException.
        val (segments, userId) = value as Pair<List<String>, String>

        // One network request per emitted pair; the response is forwarded only after it returns.
        val response = provider.api.getClassificationModelSegments(
            ClmSegmentationRequest(
                userId = userId,
                segmentIds = segments.mapNotNull { i_2.C(it) }
            )
        )

        downstream.emit(response)
    }
}
