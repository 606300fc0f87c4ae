package vast.parser

import com.ad.core.adFetcher.model.ClickThrough
import com.ad.core.adFetcher.model.ClickTracking
import com.ad.core.adFetcher.model.CustomClick
import com.ad.core.adFetcher.model.VideoClicks
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for the VideoClicks element of a Linear.
 */
class VideoClicksResult : VastTagHandler {
    @JvmField
    val videoClicks = VideoClicks(clickTrackingList = mutableListOf(), customClicks = mutableListOf())

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        if (vastParserEvent != VastParserEvent.NESTED_OPENING_TAG) return
        val id = parser.getAttributeValue(null, "id")
        when (parser.name) {
            "ClickThrough" -> videoClicks.clickThrough = ClickThrough(id, vastParser.readText())
            "ClickTracking" -> videoClicks.clickTrackingList?.add(ClickTracking(vastParser.readText(), id))
            "CustomClick" -> videoClicks.customClicks?.add(CustomClick(vastParser.readText(), id))
        }
    }
}
