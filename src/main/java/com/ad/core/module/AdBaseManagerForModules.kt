package com.ad.core.module

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.macro.MacroContext
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsLifecycle
import java.lang.ref.WeakReference

/**
 * [AdBaseManagerForModules] is the extension of [AdBaseManager] that is provided to each module ([ModuleConnector])
 * so it can set callbacks listeners and access the [AdBaseManagerAdapter].
 */
 interface AdBaseManagerForModules : AdBaseManager {

     val macroContext: MacroContext?

     /**
      * Nullable, so modules must work when no nonce handler is present.
      */
     val palNonceHandler: PalNonceHandlerInterface?

     val impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting

     val analyticsLifecycle: AnalyticsLifecycle?

     /**
      * Held weakly, so the adapter may already be gone; check get() for null before each use.
      */
     val adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>?

     override val adPlayer: AdPlayer?

     /**
      * Null when no video view is attached, for example with audio-only playback.
      */
     val videoViewId: Int?

     /**
     Adds a new [AdDataForModules] to this [AdBaseManager].
     @param adData: [AdDataForModules] an instance of [AdData]
      **/
     fun addAd(adData: AdDataForModules)
 }
