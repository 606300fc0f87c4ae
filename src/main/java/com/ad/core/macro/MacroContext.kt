/*
 * Holds a set of optional, mutable values about ad playback, device and request context, and can
 * merge a second instance into itself. Every property defaults to null, so a context can be filled
 * in piece by piece. updateContext overlays only the non-null values of its argument and leaves
 * the rest of the receiver as it was. As a Serializable class, it serializes only if every
 * property value it holds is serializable as well.
 */
package com.ad.core.macro

import com.ad.core.adFetcher.model.Ad
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.macro.VASTErrorCode
import java.io.Serializable
import java.util.Date

/**
 * Being a data class, its equals, hashCode and copy cover all constructor properties. Because they
 * are all var, changing one after the object is used as a hash key changes its hashCode.
 */
data class MacroContext (
          var timestamp: Date? = null,
          var cacheBusting: Int? = null,
          var contentPlayHead: Double? = null,
          var mediaPlayHead: Double? = null,
          var breakPosition: BreakPosition? = null,
          var blockedAdCategories: List<String>? = null,
          var adCount: Int? = null,
          var transactionId: String? = null,
          var adType: Ad.AdType? = null,
          var ifa: String? = null,
          var ifaType: String? = null,
          var clientUA: String? = null,
          var deviceUA: String? = null,
          var serverSide: ServerSide? = null,
          var appBundle: String? = null,
          var vastVersions: List<VASTVersion>? = null,
          var playerCapabilities: List<PlayerCapabilities>? = null,
          var playerState: List<PlayerState>? = null,
          var adPlayHead: Double? = null,
          var assetUri: String? = null,
          var adServingId: String? = null,
          var errorCode: VASTErrorCode? = null,
          var limitAdTracking: Boolean? = null
): Serializable {
          /**
           * Merges additionalContext into this object field by field. A non-null value overwrites
           * the receiver's value, and a null leaves it alone, so this method can never reset a
           * field to null. For example, a receiver with adCount=2 and transactionId="a", merged
           * with adCount=null and transactionId="b", ends with adCount=2 and transactionId="b".
           * Each field is handled on its own, so their order does not matter.
           */
          fun updateContext (additionalContext: MacroContext) {
                    // The let block only acts as a non-null check. The assignment reads the
                    // property again instead of using it.
                    additionalContext.timestamp?.let {
                              timestamp = additionalContext.timestamp
                    }
                    additionalContext.cacheBusting?.let {
                              cacheBusting = additionalContext.cacheBusting
                    }
                    // Only null counts as absent, so a playhead of 0.0 is still copied and
                    // overwrites the receiver's value.
                    additionalContext.contentPlayHead?.let {
                              contentPlayHead = additionalContext.contentPlayHead
                    }
                    additionalContext.mediaPlayHead?.let {
                              mediaPlayHead = additionalContext.mediaPlayHead
                    }
                    additionalContext.breakPosition?.let {
                              breakPosition = additionalContext.breakPosition
                    }
                    // The list reference itself is assigned, not a copy of it. If a mutable list
                    // is later changed, both contexts see the change.
                    additionalContext.blockedAdCategories?.let {
                              blockedAdCategories = additionalContext.blockedAdCategories
                    }
                    additionalContext.adCount?.let {
                              adCount = additionalContext.adCount
                    }
                    additionalContext.transactionId?.let {
                              transactionId = additionalContext.transactionId
                    }
                    additionalContext.adType?.let {
                              adType = additionalContext.adType
                    }
                    additionalContext.ifa?.let {
                              ifa = additionalContext.ifa
                    }
                    additionalContext.ifaType?.let {
                              ifaType = additionalContext.ifaType
                    }
                    additionalContext.clientUA?.let {
                              clientUA = additionalContext.clientUA
                    }
                    additionalContext.deviceUA?.let {
                              deviceUA = additionalContext.deviceUA
                    }
                    additionalContext.serverSide?.let {
                              serverSide = additionalContext.serverSide
                    }
                    additionalContext.appBundle?.let {
                              appBundle = additionalContext.appBundle
                    }
                    additionalContext.vastVersions?.let {
                              vastVersions = additionalContext.vastVersions
                    }
                    additionalContext.playerCapabilities?.let {
                              playerCapabilities = additionalContext.playerCapabilities
                    }
                    additionalContext.playerState?.let {
                              playerState = additionalContext.playerState
                    }
                    additionalContext.adPlayHead?.let {
                              adPlayHead = additionalContext.adPlayHead
                    }
                    additionalContext.assetUri?.let {
                              assetUri = additionalContext.assetUri
                    }
                    additionalContext.adServingId?.let {
                              adServingId = additionalContext.adServingId
                    }
                    additionalContext.errorCode?.let {
                              errorCode = additionalContext.errorCode
                    }
                    // An explicit false is non-null, so it replaces a true already held by the
                    // receiver.
                    additionalContext.limitAdTracking?.let {
                              limitAdTracking = additionalContext.limitAdTracking
                    }
          }
}
