package vast.parser

import com.ad.core.adFetcher.model.AdParameters
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for an AdParameters element: its text and its xmlEncoded attribute.
 */
class AdParametersResult : VastTagHandler {
    @JvmField
    val adParameters = AdParameters()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> adParameters.xmlEncoded = parser.getAttributeValue(null, "xmlEncoded")?.trim()?.toBoolean()
            VastParserEvent.TEXT -> adParameters.value = parser.text.trim()
            else -> Unit
        }
    }
}
