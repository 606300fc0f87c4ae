/*
 * Wraps a resolved VAST ad, meaning its inline ad plus the wrapper ads that led to it, and derives
 * from them the media file to play, the companion to show and merged tracking data. Construction
 * runs media selection first and then companion selection. When ignoreMediaFiles is set, media
 * selection is skipped and the first inline creative is taken as it is. Each later change to
 * assetQuality reruns media selection. The chosen state lives in private-set fields that later
 * getters read, such as duration, skipOffset, width, height and trackingEvents. Lists merged from
 * several ads put inline entries before wrapper entries, with wrappers in list order.
 */
package com.ad.core.adBaseManager.internal

import android.util.Patterns
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.ad.core.cache.AssetQuality
import com.ad.core.companion.CompanionResourceType
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.InternetConnectionType
import com.ad.core.utils.phone.UtilsPhone
import config.SdkConfigHolder
import kotlin.math.min

/**
 * Holds one inline ad and its wrapper chain. When ignoreMediaFiles is true, no URI or quality
 * filtering is done and assetQuality changes do not reselect media.
 */
internal class AdDataImpl(
    override var id: String? = null,
    override val inlineAd: Ad,
    override val wrapperAds: List<Ad>,
    val ignoreMediaFiles: Boolean = false
) : AdDataForModules {
    /**
     * Holds the factory for the empty ad and the bitrate ranges used to map a media file's bitrate
     * to an AssetQuality.
     */
    companion object {
        /**
         * An ad with no VAST content, played in place of an ad that could not be fetched.
         */
        fun createEmptyAd(): AdDataImpl = AdDataImpl(null, Ad(), emptyList())

        /**
         * The bound is exclusive because of until, so LOW covers bitrates from 0 up to just under
         * the 2.75G average download speed.
         */
        private val RANGE_LOW_QUALITY = (0 until InternetConnectionType.CEL_2_75G.averageDownloadSpeed)
        /**
         * MID covers bitrates from the 2.75G speed up to just under the 3.5G speed. Any bitrate
         * outside both ranges maps to HIGH in getQualityFromBitRate.
         */
        private val RANGE_MID_QUALITY = (InternetConnectionType.CEL_2_75G.averageDownloadSpeed until InternetConnectionType.CEL_3_5G.averageDownloadSpeed)
    }

    override val adFormat: AdFormat = AdFormat.NORMAL
    /**
     * Inline pricing wins. Otherwise the last wrapper in the list that carries pricing is used, so
     * with wrappers [A with pricing, B with pricing], B's pricing is returned.
     */
    override val pricing: Pricing? = inlineAd.inLine?.pricing ?: wrapperAds.mapNotNull { it.wrapper?.pricing }.lastOrNull()
    override var adParametersString: String? = null
    /**
     * The initializer writes the backing field directly without calling this setter; the first
     * selection instead happens in init.
     */
    override var assetQuality: AssetQuality = AssetQuality.HIGH
        set(newValue) {
            field = newValue
            // Reassigning even the same quality reruns selection and resets every media field
            // before choosing again.
            if (!ignoreMediaFiles) {
                selectMediaUrlByAssetQuality()
            }
        }

    override val creativeExtensions: List<CreativeExtension>
        get() = selectedCreativeForMediaUrl?.creativeExtensions?.toList() ?: emptyList()

    override val extensions: List<VastExtension>
        get() {
            val inlineExtensions = inlineAd.inLine?.extensions
            val wrapperExtensions = wrapperAds.mapNotNull { ad -> ad.wrapper?.extensions }.flatten()

            val mutableList = mutableListOf<VastExtension>()
            inlineExtensions?.let { mutableList.addAll(it) }
            mutableList.addAll(wrapperExtensions)

            return mutableList.toList()
        }

    override var companionResource: String? = null
        private set

    override var companionResourceType: CompanionResourceType? = null
        private set

    override var isExtension: Boolean = false
        private set

    /**
     * Unlike the other flags this one has a public setter, so code outside this class may change
     * it apart from hasFoundCompanion.
     */
    override var hasCompanion: Boolean = false

    override var hasFoundCompanion: Boolean = false
        private set

    override var hasFoundMediaFile: Boolean = false
        private set

    /**
     * Duration of the selected linear creative; a zero duration is stored as null.
     */
    override var duration: Double? = null
        private set(value) {
            // A value of -1.0, set by init when ignoreMediaFiles is true and no duration exists,
            // is kept as it is; only an exact 0.0 becomes null.
            field = if (value == 0.0) null else value
        }

    override var mediaUrlString: String? = null
        private set

    override var selectedCompanionVast: CompanionVast? = null
        private set

    override var selectedCreativeForCompanion: Creative? = null
        private set

    override var selectedMediaFile: MediaFile? = null
        private set

    override var selectedCreativeForMediaUrl: Creative? = null
        private set

    /**
     * This block must stay below every property declaration. Kotlin runs initializers and init
     * blocks in source order, so a property declared after it would reset its selection result
     * back to null.
     */
    init {
        if (ignoreMediaFiles) {
            selectedCreativeForMediaUrl = inlineAd.inLine?.creatives?.firstOrNull()
            // Takes the first inline creative without checking its URIs. A missing duration
            // becomes -1.0 and not null.
            duration = selectedCreativeForMediaUrl?.linear?.duration?.toDouble() ?: -1.0
        } else {
            selectMediaUrlByAssetQuality()
        }
        // Companion selection runs in both branches and does not depend on the media choice.
        selectCompanionAd()
    }

    private fun isAValidUri(uriString: String): Boolean {
        return Patterns.WEB_URL.matcher(uriString).matches()
                || uriString.startsWith("assets://")
                || uriString.startsWith("file://")
                || isLocalFile(uriString)
    }

    private fun isLocalFile(uriPath: String): Boolean {
        AdSDK.applicationContext?.let {
            // This is a plain prefix test on the path string. When no application context is set,
            // every path fails this check.
            if (uriPath.startsWith(it.filesDir.path)) {
                return true
            }
        }
        return false
    }

    override val allCompanions: List<CompanionVast> get() {
        // mutableSetOf keeps insertion order and drops equal companions, so a companion that
        // appears in both the inline and a wrapper creative is listed once.
        val mutableSet = mutableSetOf<CompanionVast>()

        inlineAd.inLine?.creatives?.forEach { creative ->
            creative.companionAds?.companionList?.let { mutableSet.addAll(it) }
        }
        wrapperAds.forEach { wrapper ->
            wrapper.wrapper?.creatives?.forEach { creative ->
                creative.companionAds?.companionList?.let { mutableSet.addAll(it) }
            }
        }

        // A companion injected through addAdCompanion is not part of any creative, so this line is
        // the only way it gets into the list.
        selectedCompanionVast?.let { mutableSet.add(it) }

        return mutableSet.toList()
    }

    override val allVastVerifications: List<Verification> get() {
        // Order is inline verifications, then inline extension verifications, then per wrapper its
        // own verifications followed by its extensions' verifications.
        val vastVerifications = mutableListOf<Verification>()

        inlineAd.inLine?.adVerifications?.let { vastVerifications.addAll(it) }
        inlineAd.inLine?.extensions?.forEach { extension ->
            extension.adVerifications?.let { vastVerification ->
                vastVerifications.addAll(vastVerification)
            }
        }
        val wrapperVastVerifications = wrapperAds.mapNotNull { ad ->
            val wrapperExtensionVastVerifications = mutableListOf<Verification>()
            ad.wrapper?.adVerifications?.let { wrapperExtensionVastVerifications.addAll(it) }
            ad.wrapper?.extensions?.let { extensions ->
                wrapperExtensionVastVerifications.addAll(extensions.mapNotNull { it.adVerifications }.flatten())
            }
            // Empty per-wrapper lists become null and are dropped by mapNotNull; flatten would
            // give the same result without this.
            wrapperExtensionVastVerifications.takeIf { it.isNotEmpty() }
        }.flatten()
        vastVerifications.addAll(wrapperVastVerifications)

        return vastVerifications
    }

    override val errorUrlStrings: List<String> get() {
        // Inline error URLs come first, then each wrapper's in order. Duplicates are kept.
        val mutableErrorUrlStrings = mutableListOf<String>()
        inlineAd.inLine?.errors?.let {
            mutableErrorUrlStrings.addAll(it)
        }
        wrapperAds.forEach {
            it.wrapper?.errors?.let { errors ->
                mutableErrorUrlStrings.addAll(errors)
            }
        }
        return mutableErrorUrlStrings.toList()
    }

    override fun mediaFiles(): List<MediaFile> {
        // Returns every media file of the selected creative, not just the chosen one, and an empty
        // list when no creative was selected.
        val mediaFiles = selectedCreativeForMediaUrl?.linear?.mediaFiles?.mediaFileList
        return mediaFiles ?: emptyList()
    }

    override fun trackingEvents(type: Tracking.EventType, metricType: Tracking.MetricType): List<Tracking> {
        // ordinal 0: events of the linear creative, ordinal 2: events of the selected companion
        when (metricType.ordinal) {
            0 -> {
                val selectedCreative = selectedCreativeForMediaUrl ?: return emptyList()
                // Each wrapper contributes at most one creative. When the selected creative has
                // sequence 2, a wrapper holding creatives with sequences 1 and 2 contributes the
                // sequence 2 one. With no sequence, the first linear creative without a sequence
                // is taken.
                val wrapperCreatives = wrapperAds.mapNotNull { ad ->
                    val sequence = selectedCreative.sequence
                    val wrapper = ad.wrapper
                    if (sequence != null) {
                        wrapper?.creatives?.firstOrNull { it.sequence == sequence }
                    } else {
                        wrapper?.creatives?.firstOrNull { it.linear != null && it.sequence == null }
                    }
                }
                // Wrappers whose matched creative has no linear or no tracking list add nothing.
                // Events are matched by comparing the event string with type.toStringValue().
                val wrapperTrackingEvents = wrapperCreatives.mapNotNull { creative ->
                    creative.linear?.trackingEvents?.filter { it.event == type.toStringValue() }
                }.flatten()
                val inlineTrackingEvents = selectedCreative.linear?.trackingEvents?.filter {
                    it.event == type.toStringValue()
                }
                val trackingEvents = mutableListOf<Tracking>()
                // Inline events are placed before wrapper events, so callers see the inline
                // creative's trackers first.
                inlineTrackingEvents?.let { trackingEvents.addAll(it) }
                trackingEvents.addAll(wrapperTrackingEvents)
                return trackingEvents
            }
            2 -> {
                // Only the selected companion's own tracking is used; wrapper companions are not
                // merged here.
                return selectedCompanionVast?.let { companionVast ->
                    companionVast.trackingEvents?.filter { it.event == type.toStringValue() } ?: emptyList()
                } ?: emptyList()
            }
            else -> return emptyList()
        }
    }

    override val skipOffset: Double?
        get() = UtilsPhone.getSkipOffsetFromStr(selectedCreativeForMediaUrl, duration)

    private fun selectCompanionAd() {
        val allCreatives = mutableListOf<Creative>()
        inlineAd.inLine?.creatives?.let { allCreatives.addAll(it) }
        // Inline creatives come first, so at equal preference an inline companion wins over a
        // wrapper companion.
        wrapperAds.map { it.wrapper?.creatives }.forEach { it?.let { allCreatives.addAll(it) } }

        // ordinals of the preferred resource type: 1 static, 2 HTML, 3 iframe
        when (SdkConfigHolder.current.companionConfig.preferredResourceType.ordinal) {
            1 -> getFirstStaticResource(allCreatives)
            2 -> getFirstHtmlResource(allCreatives)
            3 -> getFirstIFrame(allCreatives)
        }

        // Runs both when the preferred type found nothing and when the ordinal matched no branch
        // above. The fallback then tries HTML, iframe and static in that order.
        if (!hasFoundCompanion) {
            getFirstResourceAvailable(allCreatives)
        }
    }

    /**
     * Selects the media file, mediaUrlString, ad parameters and duration
     * for the current selected AssetQuality.
     */
    private fun selectMediaUrlByAssetQuality() {
        // Every media field is cleared first, so a failed reselection leaves no stale URL from an
        // earlier quality.
        duration = null
        mediaUrlString = null
        adParametersString = null
        selectedMediaFile = null
        selectedCreativeForMediaUrl = null
        hasFoundMediaFile = false
        inlineAd.inLine?.creatives?.let { creatives ->

            val possibleMediaFilesWithDuration = creatives.mapNotNull { creative ->
                creative.linear?.duration?.toDouble()?.let {
                    // Only creatives with a linear duration take part. Files from a creative
                    // without a duration are never considered here.
                    return@let creative.linear?.mediaFiles?.mediaFileList
                }
            }.flatten()
            val possibleMediaFilesWithDurationValidatedUrl = possibleMediaFilesWithDuration.filter {
                // This check is not wrapped in try, unlike the same check in
                // selectFirstValidMediaUrl.
                isAValidUri(it.value)
            }

            val countPossibleMediaFilesWithDurationValidatedUrl = possibleMediaFilesWithDurationValidatedUrl.size
            if (countPossibleMediaFilesWithDurationValidatedUrl == 0) {
                // Returns with all media fields null. The fallback search would also fail in this
                // case, since it needs a valid URI and a duration too.
                return
            }

            // ordinal 3 is the automatic asset quality
            val selectedMediaFile = when (assetQuality.ordinal) {
                3 -> selectMediaFileByInternetConnectionType(possibleMediaFilesWithDurationValidatedUrl)
                else -> selectMediaFileForNonAutoAssetQuality(possibleMediaFilesWithDurationValidatedUrl)
            }
            selectedMediaFile?.let {
                // The chosen file is mapped back to its owning creative by scanning for the first
                // list element equal to it, so when two creatives hold equal files, the earlier
                // creative wins.
                for (creative in inlineAd.inLine?.creatives ?: listOf()) {
                    val selectedMediaFileFromCurrentCreative = creative.linear?.mediaFiles?.mediaFileList?.firstOrNull { element ->
                        element == selectedMediaFile
                    }

                    if (selectedMediaFileFromCurrentCreative != null) {
                        duration = creative.linear?.duration
                        mediaUrlString = selectedMediaFileFromCurrentCreative.value
                        adParametersString = creative.linear?.adParameters?.value
                        this@AdDataImpl.selectedMediaFile = selectedMediaFileFromCurrentCreative
                        selectedCreativeForMediaUrl = creative
                        hasFoundMediaFile = true
                        break
                    }
                }
            }
            if (!hasFoundMediaFile) {
                // Reached when the chooser returned null or no creative held an equal file. The
                // first valid file with a duration is then taken regardless of quality.
                selectFirstValidMediaUrl()
            }
            println("AdDataImpl::selectMediaUrlByAssetQuality: mediaUrlString = $mediaUrlString")
        }
    }

    private fun getFirstHtmlResource(creatives: List<Creative>) {
        for (creative in creatives) {
            for (currentCompanionVast in creative.companionAds?.companionList ?: listOf()) {
                for (htmlResource in currentCompanionVast.htmlResources ?: listOf()) {
                    // Skips empty HTML strings. The inner break leaves only this loop, so the flag
                    // checks below end the two outer loops.
                    if (htmlResource.isNotEmpty()) {
                        companionResource = htmlResource
                        companionResourceType = CompanionResourceType.HTML
                        selectedCompanionVast = currentCompanionVast
                        selectedCreativeForCompanion = creative
                        hasFoundCompanion = true
                        hasCompanion = true
                        break
                    }
                }
                if (hasFoundCompanion) {
                    break
                }
            }
            if (hasFoundCompanion) {
                break
            }
        }
    }

    private fun getFirstIFrame(creatives: List<Creative>) {
        for (creative in creatives) {
            for (currentCompanionVast in creative.companionAds?.companionList ?: listOf()) {
                // Only the first non-empty iframe of each companion is considered before moving on
                // to the next companion.
                val iFrameResource = currentCompanionVast.iFrameResources?.firstOrNull { it.isNotEmpty() }
                if (iFrameResource != null) {
                    companionResource = iFrameResource
                    companionResourceType = CompanionResourceType.IFRAME
                    selectedCompanionVast = currentCompanionVast
                    selectedCreativeForCompanion = creative
                    hasFoundCompanion = true
                    hasCompanion = true
                }
                if (hasFoundCompanion) {
                    break
                }
            }
            if (hasFoundCompanion) {
                break
            }
        }
    }

    private fun getFirstResourceAvailable(creatives: List<Creative>) {
        // Each companion is tried fully, HTML then iframe then static, before the next one. A
        // static resource in the first companion therefore beats HTML in the second.
        for (creative in creatives) {
            for (currentCompanionVast in creative.companionAds?.companionList ?: listOf()) {
                var resource: String? = null

                resource = currentCompanionVast.htmlResources?.firstOrNull { it.isNotEmpty() }
                if (resource != null) {
                    companionResource = resource
                    companionResourceType = CompanionResourceType.HTML
                    selectedCompanionVast = currentCompanionVast
                    selectedCreativeForCompanion = creative
                    hasFoundCompanion = true
                    hasCompanion = true
                }
                if (hasFoundCompanion) {
                    break
                }

                resource = currentCompanionVast.iFrameResources?.firstOrNull { it.isNotEmpty() }
                if (resource != null) {
                    companionResource = resource
                    companionResourceType = CompanionResourceType.IFRAME
                    selectedCompanionVast = currentCompanionVast
                    selectedCreativeForCompanion = creative
                    hasFoundCompanion = true
                    hasCompanion = true
                }
                if (hasFoundCompanion) {
                    break
                }

                // A static resource counts only when its value is non-null and passes isAValidUri.
                // Empty HTML and iframe strings are skipped by the isNotEmpty checks above.
                resource = currentCompanionVast.staticResources?.firstNotNullOfOrNull {
                    var text: String? = null
                    val value = it.value
                    try {
                        if (value != null && isAValidUri(value)) {
                            text = value
                        }
                    } catch (e: Exception) {
                        // a resource whose URI cannot be checked is skipped
                    }
                    text
                }
                if (resource != null) {
                    companionResource = resource
                    companionResourceType = CompanionResourceType.STATIC
                    selectedCompanionVast = currentCompanionVast
                    selectedCreativeForCompanion = creative
                    hasFoundCompanion = true
                    hasCompanion = true
                }
                if (hasFoundCompanion) {
                    break
                }
            }
            if (hasFoundCompanion) {
                break
            }
        }
    }

    private fun getFirstStaticResource(creatives: List<Creative>) {
        for (creative in creatives) {
            for (currentCompanionVast in creative.companionAds?.companionList ?: listOf()) {
                // Static resources are checked in order, and the first one whose value passes
                // isAValidUri is taken.
                for (staticResource in currentCompanionVast.staticResources ?: listOf()) {
                    var staticResourceUrlString: String? = null
                    val value = staticResource.value

                    try {
                        if (value != null && isAValidUri(value)) {
                            staticResourceUrlString = value
                        }
                    } catch (e: Exception) {
                        // a resource whose URI cannot be checked is skipped
                    }

                    if (staticResourceUrlString != null) {
                        companionResource = staticResourceUrlString
                        companionResourceType = CompanionResourceType.STATIC
                        selectedCompanionVast = currentCompanionVast
                        selectedCreativeForCompanion = creative
                        hasFoundCompanion = true
                        hasCompanion = true
                        break
                    }
                }
                if (hasFoundCompanion) {
                    break
                }
            }
            if (hasFoundCompanion) {
                break
            }
        }
    }

    private fun getQualityFromBitRate(bitrate: Int): AssetQuality {
        // Negative bitrates fall in neither range and so map to HIGH.
        return when {
            RANGE_LOW_QUALITY.contains(bitrate) -> AssetQuality.LOW
            RANGE_MID_QUALITY.contains(bitrate) -> AssetQuality.MEDIUM
            else -> AssetQuality.HIGH
        }
    }

    override val height: Int?
        get() = selectedMediaFile?.height

    override fun impressions(): List<Impression> {
        // Inline impressions first, then wrapper impressions in wrapper order; none are removed.
        val impressions = mutableListOf<Impression>()
        inlineAd.inLine?.impressions?.let { impressions.addAll(it) }
        val wrapperImpressions = wrapperAds.mapNotNull { wrapperAd -> wrapperAd.wrapper?.impressions }.flatten()
        impressions.addAll(wrapperImpressions)
        return impressions
    }

    override val width: Int?
        get() = selectedMediaFile?.width

    private fun selectFirstValidMediaUrl() {
        // Walks creatives and their files in document order and takes the first file with a valid
        // URI whose linear has a duration. The return inside forEach leaves the whole method.
        val creatives = inlineAd.inLine?.creatives ?: return
        for (creative in creatives) {
            val linear = creative.linear
            val mediaFiles = linear?.mediaFiles?.mediaFileList
            mediaFiles?.forEach { currentMediaFile ->
                try {
                    if (isAValidUri(currentMediaFile.value)) {
                        val linearDuration = linear.duration
                        if (linearDuration != null) {
                            duration = linearDuration.toDouble()
                            mediaUrlString = currentMediaFile.value
                            adParametersString = linear.adParameters?.value
                            selectedMediaFile = currentMediaFile
                            selectedCreativeForMediaUrl = creative

                            hasFoundMediaFile = true

                            return
                        }
                    }
                } catch (e: Exception) {
                    // a media file whose URI cannot be checked is skipped
                }
            }
            if (hasFoundMediaFile) {
                break
            }
        }
    }

    private fun selectMediaFileByBitrateForConnectionType(
        mediaFiles: List<MediaFile>,
        internetConnectionType: InternetConnectionType
    ): MediaFile? {
        // Missing bitrates count as 0, so such files always fit the speed. For bitrates 3000, 1500
        // and 800 with a speed of 1000, 800 is picked. With a speed of 500 nothing fits, and the
        // last entry, the lowest bitrate 800, is returned.
        val sortedMediaFiles = mediaFiles.sortedByDescending { it.bitrate ?: 0 }
        return sortedMediaFiles
            .firstOrNull {
                (it.bitrate ?: 0) <= internetConnectionType.averageDownloadSpeed
            } ?: sortedMediaFiles.lastOrNull()
    }

    private fun selectMediaFileByInternetConnectionType(mediaFiles: List<MediaFile>): MediaFile? {
        // Falls back to UNKNOWN when no application context is set, so selection still runs with
        // that type's speed and resolution values.
        val internetConnectionType =
            (AdSDK.applicationContext?.let { InternetConnectionType.getCurrentInternetConnectionType(it) })
                ?: InternetConnectionType.UNKNOWN
        println("AdDataImpl::selectMediaFileByInternetConnectionType: internetConnectionType = $internetConnectionType")
        // Resolution is the smaller side. Files lacking width or height get 0 and are excluded, so
        // they can only be picked through the bitrate-only path.
        val mediaFilesForCurrentResolution = mediaFiles.filter { mediaFile ->
            val resolution = min(mediaFile.width ?: 0, mediaFile.height ?: 0)
            resolution > 0 && resolution <= internetConnectionType.preferredVideoResolution
        }

        return if (mediaFilesForCurrentResolution.isNotEmpty()) {
            selectMediaFileByResolutionAndBitrateForConnectionType(
                mediaFilesForCurrentResolution,
                internetConnectionType
            )
        } else {
            selectMediaFileByBitrateForConnectionType(mediaFiles, internetConnectionType)
        }
    }

    private fun selectMediaFileByResolutionAndBitrateForConnectionType(
        resolutionMatches: List<MediaFile>,
        internetConnectionType: InternetConnectionType
    ): MediaFile? {
        // Prefers the largest resolution whose bitrate fits the connection speed. If none fits, it
        // takes the smallest resolution among the matches.
        val sortedMediaFiles = resolutionMatches.sortedByDescending { min(it.width ?: 0, it.height ?: 0) }
        return sortedMediaFiles
            .firstOrNull {
                (it.bitrate ?: 0) <= internetConnectionType.averageDownloadSpeed
            } ?: sortedMediaFiles.lastOrNull()
    }

    private fun selectMediaFileForNonAutoAssetQuality(mediaFiles: List<MediaFile>): MediaFile? {
        // Picks the highest bitrate inside the requested quality's range. If none matches, it
        // returns the first file in the original unsorted order, not the highest bitrate.
        return mediaFiles
            .sortedByDescending { it.bitrate ?: 0 }
            .firstOrNull {
                getQualityFromBitRate(it.bitrate ?: 0) == assetQuality
            } ?: mediaFiles.firstOrNull()
    }

    /**
     * Method to add the ad's companion
     * @param htmlData - String containing the HTML data of the companion.
     */
    override fun addAdCompanion(htmlData: String) {
        // Overwrites any companion chosen earlier. Media selection is not touched.
        companionResource = htmlData
        companionResourceType = CompanionResourceType.HTML
        val companionVast = CompanionVast(htmlResources = listOf(htmlData))
        selectedCompanionVast = companionVast
        // A creative is built around the new companion so that selectedCreativeForCompanion is
        // never null after this call.
        selectedCreativeForCompanion = Creative(
            companionAds = CompanionAds(
                companionList = listOf(companionVast)
            )
        )
        hasFoundCompanion = true
        hasCompanion = true
    }

    /**
     * Returns the full AdParameters object of the selected creative, while adParametersString
     * holds only its value taken at selection time.
     */
    override val adParameters: AdParameters?
        get() = selectedCreativeForMediaUrl?.linear?.adParameters
}
