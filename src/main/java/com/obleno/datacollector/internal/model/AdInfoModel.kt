package com.obleno.datacollector.internal.model

/** The ad playing when a polling upload was built: its duration in ms, its id, and when it was read. */
data class AdInfoModel(val duration: Long, val adId: String, val timestamp: Long)
