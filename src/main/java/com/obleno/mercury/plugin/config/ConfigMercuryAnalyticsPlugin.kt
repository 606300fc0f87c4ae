package com.obleno.mercury.plugin.config

/** The Mercury analytics plugin's settings: where events go, and how many make a batch. */
class ConfigMercuryAnalyticsPlugin(val mercuryEndpoint: String, val eventBatchSize: Int)
