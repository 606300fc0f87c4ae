package com.welredor.android.classificationmodels

/**
 * Pairs the user's segments with the user id they belong to.
 */
class ClmProviderClmResponseClosure2x2 : suspend (List<String>, Any?) -> Pair<List<String>, String> {
    override suspend fun invoke(segments: List<String>, userId: Any?): Pair<List<String>, String> = segments to userId as String
}
