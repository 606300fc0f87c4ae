package vast.parser

import com.ad.core.adFetcher.model.Ad
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for an Ad element; an Ad whose InLine or Wrapper is not valid gives no ad.
 */
class AdTagHandler : VastTagHandler {
    private val parsed = Ad()
    private var valid = true
    val ad: Ad?
        get() = parsed.takeIf { valid && (it.inLine != null || it.wrapper != null) }

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val adRoute = VastParseState.RouteBuilder.append(routes, "Ad")
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> {
                parsed.id = parser.getAttributeValue(null, "id")
                parser.getAttributeValue(null, "sequence")?.toIntOrNull()?.let { parsed.sequence = it }
                parser.getAttributeValue(null, "conditionalAd")?.let { parsed.conditionalAd = it.trim().equals("true", true) }
                parsed.adType = parser.getAttributeValue(null, "adType")
            }
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "InLine" -> vastParser.parseElement(InLineTagHandler::class.java, adRoute).let {
                    parsed.inLine = it.inLine
                    valid = valid && it.valid
                }
                "Wrapper" -> parsed.wrapper = vastParser.parseElement(WrapperTagHandler::class.java, adRoute).wrapper
            }
            else -> Unit
        }
    }
}
