package vastparser

import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler
import vast.parser.VerificationTagHandler

/**
 * Handler for an Extension element: its type, its ad verifications, and the AdServer extension's
 * AdContext, Position and CompanionZoneId.
 */
class ExtensionParser : VastTagHandler {
    var extension: VastExtension? = null
    private val verifications = mutableListOf<Verification>()
    private val text = StringBuilder()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "Extension")
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> extension = VastExtension(type = parser.getAttributeValue(null, "type"))
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "Verification" -> verifications.add(vastParser.parseElement(VerificationTagHandler::class.java, route).verification)
                "AdContext" -> extension?.adContext = vastParser.readText()
                "Position" -> extension?.position = vastParser.readText()
                "CompanionZoneId" -> extension?.companionZoneId = vastParser.readText()
            }
            VastParserEvent.TEXT -> text.append(parser.text)
            VastParserEvent.CLOSING_TAG -> if (parser.name == "Extension") {
                extension?.value = text.toString().trim()
                extension?.adVerifications = verifications.takeIf { it.isNotEmpty() }
            }
        }
    }
}
