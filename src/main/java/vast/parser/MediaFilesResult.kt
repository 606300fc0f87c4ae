package vast.parser

import com.ad.core.adFetcher.model.ClosedCaptionFile
import com.ad.core.adFetcher.model.InteractiveCreativeFile
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.MediaFiles
import com.ad.core.adFetcher.model.Mezzanine
import com.obleno.obfuscated.d.VastParserEvent
import vast.VastParseState
import vast.VastTagHandler

/**
 * Handler for a MediaFiles element. It is valid when it holds at least one valid MediaFile.
 */
class MediaFilesResult : VastTagHandler {
    @JvmField
    var valid = false
    @JvmField
    val mediaFiles = MediaFiles()
    private val files = mutableListOf<MediaFile>()
    private val mezzanines = mutableListOf<Mezzanine>()
    private val interactive = mutableListOf<InteractiveCreativeFile>()
    private val captions = mutableListOf<ClosedCaptionFile>()

    override fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String) {
        val parser = vastParser.parser
        val route = VastParseState.RouteBuilder.append(routes, "MediaFiles")
        when (vastParserEvent) {
            VastParserEvent.NESTED_OPENING_TAG -> when (parser.name) {
                "MediaFile" -> vastParser.parseElement(MediaFileTagHandler::class.java, route).let {
                    if (it.valid) {
                        files.add(it.mediaFile)
                        valid = true
                    }
                }
                "Mezzanine" -> {
                    val mezzanine = Mezzanine(
                        delivery = parser.getAttributeValue(null, "delivery"),
                        type = parser.getAttributeValue(null, "type"),
                        width = parser.getAttributeValue(null, "width")?.trim()?.toIntOrNull(),
                        height = parser.getAttributeValue(null, "height")?.trim()?.toIntOrNull(),
                        codec = parser.getAttributeValue(null, "codec"),
                        id = parser.getAttributeValue(null, "id"),
                        fileSize = parser.getAttributeValue(null, "fileSize")?.trim()?.toIntOrNull(),
                        mediaType = parser.getAttributeValue(null, "mediaType")
                    )
                    mezzanine.value = vastParser.readText() ?: ""
                    mezzanines.add(mezzanine)
                }
                "InteractiveCreativeFile" -> interactive.add(vastParser.parseElement(InteractiveCreativeFileTagHandler::class.java, route).interactiveCreativeFile)
                "ClosedCaptionFile" -> {
                    val caption = ClosedCaptionFile(type = parser.getAttributeValue(null, "type"), language = parser.getAttributeValue(null, "language"))
                    caption.value = vastParser.readText()
                    captions.add(caption)
                }
            }
            VastParserEvent.CLOSING_TAG -> if (parser.name == "MediaFiles") {
                mediaFiles.mediaFileList = files
                mediaFiles.mezzanineList = mezzanines.takeIf { it.isNotEmpty() }
                mediaFiles.interactiveCreativeFileList = interactive.takeIf { it.isNotEmpty() }
                mediaFiles.closedCaptionFileList = captions.takeIf { it.isNotEmpty() }
            }
            else -> Unit
        }
    }
}
