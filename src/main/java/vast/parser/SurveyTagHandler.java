package vast.parser;

import com.ad.core.adFetcher.model.Survey;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

/**
 * Handler for one Survey element. It records the element's type attribute, its text, and its raw
 * XML slice as events arrive.
 */
public final class SurveyTagHandler implements VastTagHandler {

   public final Survey survey = new Survey();
   /**
    * Column reported by the pull parser when the opening tag was seen. It stays null until then,
    * and in that case no XML slice is taken.
    */
   public Integer startColumn;
   /** Line reported by the pull parser when the opening tag was seen. */
   private int startLine;

   public SurveyTagHandler() {
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      // Events are handled by ordinal. Any ordinal not listed below is ignored.
      if(ordinal != 0) {
         if(ordinal != 2) {
            // The name check keeps closing tags of nested elements from setting the slice.
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "Survey")) {
               Survey target = this.survey;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               // Without a recorded opening column, xmlString stays null and null is stored.
               if(start != null) {
                  int startIndex = start.intValue();

                  // cut the element's raw XML out of the document
                  try {
                     // The line and column values are turned into character offsets into the whole
                     // document string. For "<Survey>x</Survey>", the opening column is 9, so the prefix is
                     // the first 8 characters and the tag starts at 0. The closing column is 19,
                     // so the end offset is 18 and the slice is the full text.
                     String prefix = source.substring(0, VastParseState.lineOffset(source, this.startLine) + startIndex - 1);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                     int tagStart = prefix.lastIndexOf('<');
                     source = source.substring(tagStart, VastParseState.lineOffset(source, parser.getLineNumber()) + columnNumber - 1);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(source, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                     xmlString = source;
                  } catch (IndexOutOfBoundsException ignored) {
                     ;
                  }
               }

               target.setXmlString(xmlString);
            }
         } else {
            Survey target = this.survey;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            // The text value is stored after passing through u0, so later text events replace
            // earlier ones.
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         // Must be recorded on the opening tag, because the closing branch reads it to find where
         // the element starts.
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         this.survey.setType(parser.getAttributeValue(null, "type"));
      }

   }
}
