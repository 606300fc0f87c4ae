/*
 * Records one Tracking element: the opening event stores the event and offset attributes and the
 * tag's line and column, text events store the trimmed body, and the closing Tracking event slices
 * the element's raw XML out of the document using that saved position. LinearTagHandler runs it
 * through parseElement and reads the tracking field afterward.
 */
package vast.parser;

import com.ad.core.adFetcher.model.Tracking;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class TrackingTagHandler implements VastTagHandler {

   public final Tracking tracking;
   public Integer startColumn;
   private int startLine;

   public TrackingTagHandler() {
      this.tracking = new Tracking();
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "Tracking")) {
               Tracking target = this.tracking;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               // With no saved start, as when the closing event is the first one seen, nothing is
               // sliced and null is stored.
               if(start != null) {
                  int startIndex = VastParseState.lineOffset(source, this.startLine) + start.intValue();
                  // The closing column is turned into an absolute end offset in place.
                  columnNumber = VastParseState.lineOffset(source, parser.getLineNumber()) + columnNumber;

                  // cut the element's raw XML out of the document
                  try {
                     // Line and column values give string offsets. The start comes from the '<'
                     // found in the text before the opening column, and the end is the closing
                     // column minus one.
                     String prefix = source.substring(0, startIndex - 1);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                     int tagStart = prefix.lastIndexOf('<');
                     source = source.substring(tagStart, columnNumber - 1);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(source, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                     xmlString = source;
                  } catch (IndexOutOfBoundsException ignored) {
                     ;
                  }
               }

               target.setXmlString(xmlString);
            }
         } else {
            Tracking target = this.tracking;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            // Later text events overwrite earlier ones; whitespace around the content is removed.
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         // Both attributes are stored as given, so an absent one writes null into the model.
         this.tracking.setEvent(parser.getAttributeValue(null, "event"));
         this.tracking.setOffset(parser.getAttributeValue(null, "offset"));
      }

   }
}
