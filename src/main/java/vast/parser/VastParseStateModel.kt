package vast.parser

import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.VastContainer
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for the root VAST (or DAAST) element: its version, its ads and its error URLs.
 */
class VastParseStateModel : VastTagHandler {
    var valid: Boolean = false
    var container: VastContainer? = null
    private var version: String? = null
    private val ads = mutableListOf<Ad>()
    private val errors = mutableListOf<String>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> version = parser.getAttributeValue(null, "version")
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "Ad" -> vastParser.parseElement(AdTagHandler::class.java, routes.ifEmpty { "VAST" }).ad?.let { ads.add(it) }
                "Error" -> vastParser.readText()?.takeIf { it.isNotEmpty() }?.let { errors.add(it) }
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "VAST" || parser.name == "DAAST") {
                container = VastContainer(ads.toList(), version, errors.toList(), vastParser.xmlString)
                valid = true
            }
            else -> Unit
        }
    }
}
