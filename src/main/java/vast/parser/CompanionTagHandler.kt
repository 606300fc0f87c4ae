package vast.parser

import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.StaticResource
import com.ad.core.adFetcher.model.Tracking
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for a Companion element: its resources, click-through and tracking events.
 */
class CompanionTagHandler : VastTagHandler {
    val companion = CompanionVast()
    private val html = mutableListOf<String>()
    private val iframes = mutableListOf<String>()
    private val statics = mutableListOf<StaticResource>()
    private val clickTrackings = mutableListOf<String>()
    private val trackings = mutableListOf<Tracking>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "Companion")
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> {
                companion.id = parser.getAttributeValue(null, "id")
                companion.width = parser.getAttributeValue(null, "width")?.trim()?.toIntOrNull()
                companion.height = parser.getAttributeValue(null, "height")?.trim()?.toIntOrNull()
                companion.assetWidth = parser.getAttributeValue(null, "assetWidth")?.trim()?.toIntOrNull()
                companion.assetHeight = parser.getAttributeValue(null, "assetHeight")?.trim()?.toIntOrNull()
                companion.adSlotId = parser.getAttributeValue(null, "adSlotId")
                companion.apiFramework = parser.getAttributeValue(null, "apiFramework")
            }
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "HTMLResource" -> vastParser.readText()?.let { html.add(it) }
                "IFrameResource" -> vastParser.readText()?.let { iframes.add(it) }
                "StaticResource" -> {
                    val creativeType = parser.getAttributeValue(null, "creativeType")
                    statics.add(StaticResource(vastParser.readText(), creativeType))
                }
                "AltText" -> companion.altText = vastParser.readText()
                "CompanionClickThrough" -> companion.companionClickThrough = vastParser.readText()
                "CompanionClickTracking" -> vastParser.readText()?.let { clickTrackings.add(it) }
                "AdParameters" -> companion.adParameters = vastParser.parseElement(AdParametersResult::class.java, route).adParameters
                "Tracking" -> trackings.add(vastParser.parseElement(TrackingTagHandler::class.java, route).tracking)
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "Companion") {
                companion.htmlResources = html
                companion.iFrameResources = iframes
                companion.staticResources = statics
                companion.companionClickTracking = clickTrackings
                companion.trackingEvents = trackings
            }
            else -> Unit
        }
    }
}
