package vast.parser

import com.ad.core.adFetcher.model.JavaScriptResource
import com.ad.core.adFetcher.model.TrackingVerification
import com.ad.core.adFetcher.model.Verification
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for a Verification element of AdVerifications.
 */
class VerificationTagHandler : VastTagHandler {
    val verification = Verification()
    private val scripts = mutableListOf<JavaScriptResource>()
    private val trackings = mutableListOf<TrackingVerification>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "Verification")
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> verification.vendor = parser.getAttributeValue(null, "vendor")
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "JavaScriptResource" -> scripts.add(vastParser.parseElement(JavaScriptResourceTagHandler::class.java, route).javaScriptResource)
                "VerificationParameters" -> verification.verificationParameters = vastParser.readText()
                "Tracking" -> {
                    val event = parser.getAttributeValue(null, "event")
                    trackings.add(TrackingVerification(event, vastParser.readText()))
                }
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "Verification") {
                verification.javaScriptResources = scripts
                verification.trackingEvents = trackings
            }
            else -> Unit
        }
    }
}
