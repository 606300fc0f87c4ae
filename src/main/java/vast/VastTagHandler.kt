package vast

import com.obleno.obfuscated.d.VastParserEvent

/**
 * Handles the parser events of one VAST element; route is the path of the element's parent.
 */
interface VastTagHandler {
    fun handle(vastParser: VastParseState, vastParserEvent: VastParserEvent, routes: String)
}
