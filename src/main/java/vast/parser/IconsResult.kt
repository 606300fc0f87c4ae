package vast.parser

import com.ad.core.adFetcher.model.StaticResource
import com.ad.core.adFetcher.model.VastIcon
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for one Icon element of a Linear's Icons.
 */
class IconsResult : VastTagHandler {
    @JvmField
    var icon: VastIcon? = null
    private val statics = mutableListOf<StaticResource>()
    private val iframes = mutableListOf<String>()
    private val html = mutableListOf<String>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.OPENING_TAG -> icon = VastIcon(
                program = parser.getAttributeValue(null, "program"),
                width = parser.getAttributeValue(null, "width")?.trim()?.toIntOrNull(),
                height = parser.getAttributeValue(null, "height")?.trim()?.toIntOrNull(),
                xPosition = parser.getAttributeValue(null, "xPosition"),
                yPosition = parser.getAttributeValue(null, "yPosition"),
                duration = parser.getAttributeValue(null, "duration")?.parseToDurationInDouble(),
                offset = parser.getAttributeValue(null, "offset")?.parseToDurationInDouble(),
                apiFramework = parser.getAttributeValue(null, "apiFramework")
            )
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "StaticResource" -> {
                    val creativeType = parser.getAttributeValue(null, "creativeType")
                    statics.add(StaticResource(vastParser.readText(), creativeType))
                }
                "IFrameResource" -> vastParser.readText()?.let { iframes.add(it) }
                "HTMLResource" -> vastParser.readText()?.let { html.add(it) }
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "Icon") {
                icon?.staticResources = statics
                icon?.iFrameResources = iframes
                icon?.htmlResources = html
            }
            else -> Unit
        }
    }
}
