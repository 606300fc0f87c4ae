package vast.parser

import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.UniversalAdId
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for a Creative element: its Linear, its companions and its creative extensions.
 */
class CreativeTagHandler : VastTagHandler {
    val creative = Creative()
    var valid = true
    private val companions = mutableListOf<CompanionVast>()
    private val creativeExtensions = mutableListOf<CreativeExtension>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "Creative")
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> {
                creative.id = parser.getAttributeValue(null, "id")
                creative.adId = parser.getAttributeValue(null, "adId")
                creative.sequence = parser.getAttributeValue(null, "sequence")?.trim()?.toIntOrNull()
                creative.apiFramework = parser.getAttributeValue(null, "apiFramework")
            }
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "UniversalAdId" -> {
                    val registry = parser.getAttributeValue(null, "idRegistry") ?: UniversalAdId.ID_REGISTRY_UNKNOWN
                    creative.universalAdId = UniversalAdId(vastParser.readText() ?: UniversalAdId.UNIVERSAL_AD_ID_UNKNOWN, registry)
                }
                "Linear" -> vastParser.parseElement(LinearTagHandler::class.java, route).let {
                    creative.linear = it.linear
                    valid = valid && it.valid
                }
                "CompanionAds" -> creative.companionAds = CompanionAds(required = parser.getAttributeValue(null, "required"))
                "Companion" -> companions.add(vastParser.parseElement(CompanionTagHandler::class.java, route).companion)
                "CreativeExtension" -> {
                    val type = parser.getAttributeValue(null, "type")
                    creativeExtensions.add(CreativeExtension(type, vastParser.readText() ?: ""))
                }
            }
            VastParserEvent.CLOSING_TAG -> when (parser.name) {
                "CompanionAds" -> creative.companionAds?.companionList = companions.toList()
                "Creative" -> creative.creativeExtensions = creativeExtensions.takeIf { it.isNotEmpty() }
            }
            else -> Unit
        }
    }
}
