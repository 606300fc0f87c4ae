package vast.parser;

import com.ad.core.adFetcher.model.JavaScriptResource;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

/**
 * Handler for one JavaScriptResource element. It reads apiFramework and browserOptional, the
 * script text and the raw XML slice.
 */
public final class JavaScriptResourceTagHandler implements VastTagHandler {

   public final JavaScriptResource javaScriptResource;
   /**
    * Opening-tag column. The closing branch needs it to cut the slice, and stores null if it was
    * never set.
    */
   public Integer startColumn;

   public JavaScriptResourceTagHandler() {
      this.javaScriptResource = new JavaScriptResource(null, null, null, null, 15, null);
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.b_2 vastParserEvent, String routes) {
      XmlPullParser parser = com.revenuecat.purchases.a_2.b("vastParser", vastParser, "vastParserEvent", vastParserEvent, "route", routes);
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            // Only this element's own closing tag triggers the slice.
            if(ordinal == 3 && xk.e_2.b(parser.getName(), "JavaScriptResource")) {
               JavaScriptResource target = this.javaScriptResource;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               xk.e_2.g("initialXmlString", source);
               if(start != null) {
                  int startIndex = start.intValue();

                  // cut the element's raw XML out of the document
                  try {
                     // Offsets come from parser columns. The slice ends one character before the
                     // closing column, so the tag's final '>' is included when the column points
                     // just past it.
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
            JavaScriptResource target = this.javaScriptResource;
            String text = parser.getText();
            xk.e_2.f("parser.text", text);
            // The script text replaces any earlier value on each text event.
            target.setValue(kotlin.text.a_2.u0(text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         this.javaScriptResource.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
         String browserOptional = parser.getAttributeValue(null, "browserOptional");
         // Only the exact strings "true" and "false" are accepted. Any other value, or no
         // attribute, leaves browserOptional unchanged.
         if(xk.e_2.b(browserOptional, "true")) {
            this.javaScriptResource.setBrowserOptional(Boolean.valueOf(true));
         } else if(xk.e_2.b(browserOptional, "false")) {
            this.javaScriptResource.setBrowserOptional(Boolean.valueOf(false));
         }
      }

   }
}
