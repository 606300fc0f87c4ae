package vast.parser;

import com.ad.core.adFetcher.model.InteractiveCreativeFile;
import com.ad.core.utils.common.extension.String_UtilsKt;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

/**
 * Handler for one InteractiveCreativeFile element. It fills type, apiFramework, variableDuration,
 * the text value and the raw XML slice.
 */
public final class InteractiveCreativeFileTagHandler implements VastTagHandler {

   public final InteractiveCreativeFile interactiveCreativeFile;
   /**
    * Opening-tag column. It stays null if no opening event arrived, and then the stored slice is
    * null.
    */
   public Integer startColumn;

   public InteractiveCreativeFileTagHandler() {
      this.interactiveCreativeFile = new InteractiveCreativeFile(null, null, null, null, null, 31, null);
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.b_2 vastParserEvent, String routes) {
      XmlPullParser parser = com.revenuecat.purchases.a_2.b("vastParser", vastParser, "vastParserEvent", vastParserEvent, "route", routes);
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            // Only the closing tag of this element finishes it. Closing tags of nested elements
            // are ignored.
            if(ordinal == 3 && xk.e_2.b(parser.getName(), "InteractiveCreativeFile")) {
               InteractiveCreativeFile target = this.interactiveCreativeFile;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               xk.e_2.g("initialXmlString", source);
               if(start != null) {
                  int startIndex = start.intValue();

                  // cut the element's raw XML out of the document
                  try {
                     // Column numbers act as offsets into vastParser.xmlString. The slice runs
                     // from the tag start found in the text before the opening column up to one
                     // character before the closing column.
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
            InteractiveCreativeFile target = this.interactiveCreativeFile;
            String text = parser.getText();
            xk.e_2.f("parser.text", text);
            // Each text event overwrites the value, so only the last text chunk is kept.
            target.setValue(kotlin.text.a_2.u0(text).toString());
         }
      } else {
         // Recorded first so the closing branch can locate the start of this element.
         this.startColumn = parser.getColumnNumber();
         this.interactiveCreativeFile.setType(parser.getAttributeValue(null, "type"));
         this.interactiveCreativeFile.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
         String variableDuration = parser.getAttributeValue(null, "variableDuration");
         // A missing variableDuration leaves the model's default untouched. Any present value goes
         // through the permissive boolean conversion.
         if(variableDuration != null) {
            this.interactiveCreativeFile.setVariableDuration(String_UtilsKt.toBooleanPermissive(variableDuration));
         }
      }

   }
}
