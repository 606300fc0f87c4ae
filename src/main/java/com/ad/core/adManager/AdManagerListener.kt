package com.ad.core.adManager

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdDataForModules

interface AdManagerListener {
    fun onEventReceived(adManager: AdManager, event: AdEvent)
    fun onEventErrorReceived(adManager: AdManager, ad: AdDataForModules, error: Error)
}
