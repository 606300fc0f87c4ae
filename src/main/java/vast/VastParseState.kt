package vast

import android.util.Xml
import com.obleno.obfuscated.d.VastParserEvent
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Drives an XmlPullParser over a VAST document and hands each element's events to the handler
 * class that element is parsed with.
 */
class VastParseState(@JvmField val xmlString: String, @JvmField val allowsMissingMediaFiles: Boolean) {

    @JvmField
    val parser: XmlPullParser = Xml.newPullParser().apply {
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        setInput(StringReader(xmlString))
    }

    object RouteBuilder {
        @JvmStatic
        fun append(route: String, name: String): String = if (route.isEmpty()) name else "$route/$name"
    }

    /**
     * Parses the document's root element, which must be named [rootName], with [handlerClass].
     */
    fun <T : VastTagHandler> parse(handlerClass: Class<T>, rootName: String): T {
        moveToFirstTag()
        if (parser.name != rootName) {
            throw IllegalArgumentException("root element is ${parser.name}, not $rootName")
        }
        return parseElement(handlerClass, "")
    }

    /**
     * Parses the element at the current opening tag with a new [handlerClass] and returns the
     * handler once the element's closing tag is read.
     */
    fun <T : VastTagHandler> parseElement(handlerClass: Class<T>, route: String): T {
        moveToFirstTag()
        val handler = handlerClass.getDeclaredConstructor().newInstance()
        val depth = parser.depth
        handler.handle(this, VastParserEvent.OPENING_TAG, route)
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> {
                    handler.handle(this, VastParserEvent.NESTED_OPENING_TAG, route)
                    // A nested parse or readText may have read the nested element to its end.
                    if (parser.eventType == XmlPullParser.END_TAG && parser.depth == depth) {
                        handler.handle(this, VastParserEvent.CLOSING_TAG, route)
                        return handler
                    }
                }
                XmlPullParser.TEXT -> handler.handle(this, VastParserEvent.TEXT, route)
                XmlPullParser.END_TAG -> {
                    handler.handle(this, VastParserEvent.CLOSING_TAG, route)
                    if (parser.depth == depth) return handler
                }
                XmlPullParser.END_DOCUMENT -> return handler
            }
        }
    }

    /**
     * The trimmed text of the element at the current opening tag; the parser is left at its
     * closing tag.
     */
    fun readText(): String? = parser.nextText()?.trim()

    companion object {
        /** The offset in [source] at which [line] starts, counted from 1 as the parser counts. */
        @JvmStatic
        fun lineOffset(source: String, line: Int): Int {
            var offset = 0
            for (i in 1 until line) {
                val next = source.indexOf('\n', offset)
                if (next < 0) break
                offset = next + 1
            }
            return offset
        }
    }

    private fun moveToFirstTag() {
        while (parser.eventType != XmlPullParser.START_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            parser.next()
        }
    }
}
