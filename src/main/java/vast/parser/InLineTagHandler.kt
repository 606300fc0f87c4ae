package vast.parser

import com.ad.core.adFetcher.model.AdSystem
import com.ad.core.adFetcher.model.Category
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.InLine
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler
import vastparser.ExtensionParser

/**
 * Handler for an InLine element. It is not valid when one of its creatives is not.
 */
class InLineTagHandler : VastTagHandler {
    val inLine = InLine()
    var valid = true
    private val errors = mutableListOf<String>()
    private val impressions = mutableListOf<Impression>()
    private val verifications = mutableListOf<Verification>()
    private val creatives = mutableListOf<Creative>()
    private val extensions = mutableListOf<VastExtension>()
    private val categories = mutableListOf<Category>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "InLine")
        when (vastParserEvent) {
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "AdSystem" -> inLine.adSystem = AdSystem(version = parser.getAttributeValue(null, "version")).also { it.value = vastParser.readText() }
                "AdTitle" -> inLine.adTitle = vastParser.readText()
                "AdServingId" -> inLine.adServingId = vastParser.readText()
                "Description" -> inLine.description = vastParser.readText()
                "Category" -> categories.add(Category(authority = parser.getAttributeValue(null, "authority")).also { it.value = vastParser.readText() })
                "Expires" -> inLine.expires = vastParser.readText()?.toIntOrNull()
                "Advertiser" -> inLine.advertiser = vastParser.parseElement(AdvertiserTagHandler::class.java, route).advertiser
                "Survey" -> inLine.survey = vastParser.parseElement(SurveyTagHandler::class.java, route).survey
                "Pricing" -> inLine.pricing = readPricing(vastParser)
                "Error" -> vastParser.readText()?.takeIf { it.isNotEmpty() }?.let { errors.add(it) }
                "Impression" -> readImpression(vastParser)?.let { impressions.add(it) }
                "Verification" -> verifications.add(vastParser.parseElement(VerificationTagHandler::class.java, route).verification)
                "Creative" -> vastParser.parseElement(CreativeTagHandler::class.java, route).let {
                    creatives.add(it.creative)
                    valid = valid && it.valid
                }
                "Extension" -> vastParser.parseElement(ExtensionParser::class.java, route).extension?.let { extensions.add(it) }
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "InLine") {
                inLine.errors = errors
                inLine.impressions = impressions
                inLine.adVerifications = verifications
                inLine.creatives = creatives
                inLine.extensions = extensions
                inLine.categories = categories
            }
            else -> Unit
        }
    }

    companion object {
        internal fun readPricing(vastParser: VastParseState): Pricing {
            val parser = vastParser.parser
            val pricing = Pricing(model = parser.getAttributeValue(null, "model"), currency = parser.getAttributeValue(null, "currency"))
            pricing.value = vastParser.readText()?.toBigDecimalOrNull()
            return pricing
        }

        internal fun readImpression(vastParser: VastParseState): Impression? {
            val id = vastParser.parser.getAttributeValue(null, "id")
            return vastParser.readText()?.takeIf { it.isNotEmpty() }?.let { Impression(it, id) }
        }
    }
}
