package vast.parser

import com.ad.core.adFetcher.model.AdSystem
import com.ad.core.adFetcher.model.BlockedAdCategories
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.ad.core.adFetcher.model.Wrapper
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler
import vastparser.ExtensionParser

/**
 * Handler for a Wrapper element: the next VAST URI and the wrapper's own reporting URLs.
 */
class WrapperTagHandler : VastTagHandler {
    val wrapper = Wrapper()
    private val errors = mutableListOf<String>()
    private val impressions = mutableListOf<Impression>()
    private val verifications = mutableListOf<Verification>()
    private val creatives = mutableListOf<Creative>()
    private val extensions = mutableListOf<VastExtension>()
    private val blocked = mutableListOf<BlockedAdCategories>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "Wrapper")
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> {
                wrapper.followAdditionalWrappers = parser.getAttributeValue(null, "followAdditionalWrappers")?.trim()?.toBoolean()
                wrapper.allowMultipleAds = parser.getAttributeValue(null, "allowMultipleAds")?.trim()?.toBoolean()
                wrapper.fallbackOnNoAd = parser.getAttributeValue(null, "fallbackOnNoAd")?.trim()?.toBoolean()
            }
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "AdSystem" -> wrapper.adSystem = AdSystem(version = parser.getAttributeValue(null, "version")).also { it.value = vastParser.readText() }
                "VASTAdTagURI" -> wrapper.vastAdTagURI = vastParser.readText()
                "Pricing" -> wrapper.pricing = InLineTagHandler.readPricing(vastParser)
                "Error" -> vastParser.readText()?.takeIf { it.isNotEmpty() }?.let { errors.add(it) }
                "Impression" -> InLineTagHandler.readImpression(vastParser)?.let { impressions.add(it) }
                "BlockedAdCategories" -> blocked.add(vastParser.parseElement(BlockedAdCategoriesTagHandler::class.java, route).blockedAdCategories)
                "Verification" -> verifications.add(vastParser.parseElement(VerificationTagHandler::class.java, route).verification)
                "Creative" -> creatives.add(vastParser.parseElement(CreativeTagHandler::class.java, route).creative)
                "Extension" -> vastParser.parseElement(ExtensionParser::class.java, route).extension?.let { extensions.add(it) }
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "Wrapper") {
                wrapper.errors = errors
                wrapper.impressions = impressions
                wrapper.adVerifications = verifications
                wrapper.creatives = creatives
                wrapper.extensions = extensions
                wrapper.blockedAdCategories = blocked
            }
            else -> Unit
        }
    }
}
