package vast.parser

import com.ad.core.adFetcher.model.AdParameters
import com.obleno.obfuscated.d.b_2
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for an AdParameters element: its text and its xmlEncoded attribute.
 */
class AdParametersResult : VastTagHandler {
    @JvmField
    val adParameters = AdParameters()

    override fun handle(vastParser: VastParseState, vastParserEvent: b_2, routes: String) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            b_2.OPENING_TAG -> adParameters.xmlEncoded = parser.getAttributeValue(null, "xmlEncoded")?.trim()?.toBoolean()
            b_2.TEXT -> adParameters.value = parser.text.trim()
            else -> Unit
        }
    }
}
