package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManagerListener

/**
 * [AdManagerModuleListener] apply your behaviors on specific ad events types and ad manager errors
 */
 interface AdManagerModuleListener:
    AdBaseManagerListener {
     /**
      * @param adBaseManagerForModules: the [AdBaseManagerForModules] that launched the event
      * @param event: the [ModuleEvent] launched by the AdBaseManagerForModules
      */
     fun onModuleEventReceived(adBaseManagerForModules: AdBaseManagerForModules, event: ModuleEvent)
}
