package com.obleno.common.analytics

interface AnalyticsConnector {
    fun onLog(analyticsEvent: AnalyticsEvent)
    fun onSend()
}
