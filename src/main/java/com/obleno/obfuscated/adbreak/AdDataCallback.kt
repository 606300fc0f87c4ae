/*
 * Receives the result of an ad fetch as a four-argument callback and passes one ad to the owner's
 * adBreakManager through startAdPlayback, along with the state's start position, start time and a
 * false flag; nothing plays when that manager is null. On success the first returned ad is used.
 * If it is an AdDataImpl, its id is replaced with state.adId and its inline creative tree is
 * filled in so that a first creative with a companion list exists. On a null list or any error,
 * state.adData is relabelled with state.adId and played instead. The exception is a parsing
 * SDKError that comes with extension XML: then an ad is built that carries only the extension's ad
 * verifications.
 */
package com.obleno.obfuscated.adbreak

import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.InLine
import com.ad.core.adFetcher.model.Linear
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.common.extension.getExtensionStringForAdVerifications
import com.obleno.common.SDKError
import vastparser.ExtensionParser
import vast.VastParseState

/**
 * The class itself is the callback, and its arguments arrive in the order ads, verification map,
 * error, extension XML. All playback inputs come from the shared AdDataCallbackState.
 */
internal class AdDataCallback(private val state: AdDataCallbackState) : Function4<List<AdDataForModules>?, Map<String?, String>?, Error?, String?, Unit> {
    override fun invoke(ads: List<AdDataForModules>?, adVerificationMap: Map<String?, String>?, error: Error?, extensionXmlString: String?) {
        when {
            // A non-null error sends control here even when ads is non-null.
            ads == null || error != null -> {
                when {
                    // On a parsing error, build a placeholder ad that only carries the ad verifications of the extension
                    (error as? SDKError)?.sdkErrorCode == SDKError.SDKErrorCode.PARSING_ERROR && extensionXmlString != null -> {
                        // Pulls the AdVerifications portion out of the extension XML. A null
                        // result means there is nothing to rebuild, so the else branch below plays
                        // the state's fallback ad.
                        val adVerificationsXmlString = extensionXmlString.getExtensionStringForAdVerifications()
                        if (adVerificationsXmlString != null) {
                            try {
                                // Parses the extracted string as an Extension element. Any
                                // exception here or while building the ad lands in the catch,
                                // which plays the fallback ad.
                                val vastObject = VastParseState(adVerificationsXmlString, false).parseElement(ExtensionParser::class.java, "Extension")
                                val extension = vastObject.extension
                                val verifications = extension?.adVerifications
                                // The built ad reuses state.adId and gets one creative with an
                                // empty Linear and an empty companion list, the same shape the
                                // success path guarantees. Its verifications are null when the
                                // parsed extension has none.
                                val generatedAd = Ad(state.adId, inLine = InLine(adVerifications = verifications, creatives = arrayListOf(Creative(linear = Linear(), companionAds = CompanionAds(companionList = ArrayList())))))
                                val generatedAdData = AdDataImpl(generatedAd.id, generatedAd, ArrayList())
                                state.owner.adBreakManager?.startAdPlayback(generatedAdData, state.startPosition, state.startTime, false)
                            } catch (e: Exception) {
                                // The fallback keeps state.adData's content but relabels it with
                                // state.adId; each failure branch repeats these same two steps.
                                state.adData.id = state.adId
                                state.owner.adBreakManager?.startAdPlayback(state.adData, state.startPosition, state.startTime, false)
                            }
                        } else {
                            state.adData.id = state.adId
                            state.owner.adBreakManager?.startAdPlayback(state.adData, state.startPosition, state.startTime, false)
                        }
                    }
                    else -> {
                        // Reached for errors other than parsing errors, and for parsing errors
                        // that have no extension XML.
                        state.adData.id = state.adId
                        state.owner.adBreakManager?.startAdPlayback(state.adData, state.startPosition, state.startTime, false)
                    }
                }
            }
            else -> {
                // Only the first ad is played. An empty list falls through to the fallback below.
                val adData = ads.firstOrNull()
                if (adData != null) {
                    // Only AdDataImpl exposes the mutable inlineAd. Any other AdDataForModules is
                    // played unchanged and keeps its own id.
                    val parsedAd = adData as? AdDataImpl
                    if (parsedAd != null) {
                        parsedAd.id = state.adId
                        // Make sure the ad has an inline creative with a companion list
                        if (parsedAd.inlineAd.inLine == null) {
                            parsedAd.inlineAd.inLine = InLine(creatives = arrayListOf(Creative(linear = Linear(), companionAds = CompanionAds(companionList = ArrayList())))) }
                        else if (parsedAd.inlineAd.inLine?.creatives?.firstOrNull() == null) {
                            // If creatives itself is null, the safe call skips the add and no
                            // creative is created.
                            parsedAd.inlineAd.inLine?.creatives?.add(Creative(linear = Linear(), companionAds = CompanionAds(companionList = ArrayList()))) }
                        else if (parsedAd.inlineAd.inLine?.creatives?.firstOrNull()?.companionAds == null) {
                            parsedAd.inlineAd.inLine?.creatives?.firstOrNull()?.companionAds = CompanionAds(companionList = ArrayList()) }
                        else if (parsedAd.inlineAd.inLine?.creatives?.firstOrNull()?.companionAds?.companionList == null) {
                            parsedAd.inlineAd.inLine?.creatives?.firstOrNull()?.companionAds?.companionList = ArrayList() }
                        state.owner.adBreakManager?.startAdPlayback(parsedAd, state.startPosition, state.startTime, false)
                    } else {
                        state.owner.adBreakManager?.startAdPlayback(adData, state.startPosition, state.startTime, false)
                    }
                } else {
                    state.adData.id = state.adId
                    state.owner.adBreakManager?.startAdPlayback(state.adData, state.startPosition, state.startTime, false)
                }
            }
        }
    }
}
