package wi

/** The segments a user is in, per source ("1p" for first party), as flags and as id lists. */
interface SegmentStore {
    fun currentSegments(): Map<String, Map<String, Boolean>>
    fun storeSegments(segments: Map<String, Map<String, Boolean>>)
    fun storeSegmentArrays(segments: Map<String, List<String>>)
    /** Lookalike models: model id to source to segment weights. */
    fun lookalikeModels(): Map<String, Map<String, Map<String, Double>>>
}
