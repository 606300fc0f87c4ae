package vast.parser;

import com.ad.core.adFetcher.model.Tracking;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

/**
 * Handler for one Tracking element. It holds the event and offset attributes, the tracker text and
 * the raw XML slice.
 */
public final class TrackingTagHandler implements VastTagHandler {

   public final Tracking tracking;
   /**
    * Null until the opening tag is seen, and then the closing tag stores a null slice.
    */
   public Integer startColumn;

   public TrackingTagHandler() {
      this.tracking = new Tracking(null, null, null, null, 15, null);
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.b_2 vastParserEvent, String routes) {
      XmlPullParser parser = com.revenuecat.purchases.a_2.b("vastParser", vastParser, "vastParserEvent", vastParserEvent, "route", routes);
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            // The name check keeps nested closing tags from finishing this element.
            if(ordinal == 3 && xk.e_2.b(parser.getName(), "Tracking")) {
               Tracking target = this.tracking;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               xk.e_2.g("initialXmlString", source);
               if(start != null) {
                  int startIndex = start.intValue();

                  // cut the element's raw XML out of the document
                  try {
                     // Column values are used as string offsets. The start comes from the '<'
                     // found in the text before the opening column, and the end is the closing
                     // column minus one.
                     String prefix = source.substring(0, startIndex - 1);
                     xk.e_2.f("(this as java.lang.Strin\u2026ing(startIndex, endIndex)", prefix);
                     int tagStart = kotlin.text.a_2.b0(prefix, '<', 0, 6);
                     source = source.substring(tagStart, columnNumber - 1);
                     xk.e_2.f("(this as java.lang.Strin\u2026ing(startIndex, endIndex)", source);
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
            xk.e_2.f("parser.text", text);
            // Only the last text event survives.
            target.setValue(kotlin.text.a_2.u0(text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         // Absent attributes are stored as null.
         this.tracking.setEvent(parser.getAttributeValue(null, "event"));
         this.tracking.setOffset(parser.getAttributeValue(null, "offset"));
      }

   }
}
