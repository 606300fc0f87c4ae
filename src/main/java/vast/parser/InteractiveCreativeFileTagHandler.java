/*
 * Populates an InteractiveCreativeFile model from one element's pull-parser events. The opening
 * event records the type, apiFramework and optional variableDuration attributes plus the tag's
 * line and column, and text events store the trimmed body. The closing event for the same tag name
 * uses the stored position and the parser's current position to copy the element's raw XML from
 * vastParser.xmlString. Events with other ordinals, or closing events for other names, change
 * nothing.
 */
package vast.parser;

import com.ad.core.adFetcher.model.InteractiveCreativeFile;
import com.ad.core.utils.common.extension.String_UtilsKt;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class InteractiveCreativeFileTagHandler implements VastTagHandler {

   public final InteractiveCreativeFile interactiveCreativeFile;
   public Integer startColumn;
   private int startLine;

   public InteractiveCreativeFileTagHandler() {
      this.interactiveCreativeFile = new InteractiveCreativeFile();
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "InteractiveCreativeFile")) {
               InteractiveCreativeFile target = this.interactiveCreativeFile;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               // startColumn is null until an opening event has been seen; in that case no slice
               // is attempted and null is stored.
               if(start != null) {
                  int startIndex = VastParseState.lineOffset(source, this.startLine) + start.intValue();
                  columnNumber = VastParseState.lineOffset(source, parser.getLineNumber()) + columnNumber;

                  // cut the element's raw XML out of the document
                  try {
                     // Lines and columns give offsets into vastParser.xmlString. The slice runs
                     // from the tag start found in the text before the opening column up to one
                     // character before the closing column.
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
            InteractiveCreativeFile target = this.interactiveCreativeFile;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            // The text is trimmed before storage, so whitespace and newlines around the content
            // are dropped; a later text event replaces an earlier one.
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         this.interactiveCreativeFile.setType(parser.getAttributeValue(null, "type"));
         this.interactiveCreativeFile.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
         // variableDuration is only set when present, so an absent attribute leaves the model's
         // own default; present values go through toBooleanPermissive.
         String variableDuration = parser.getAttributeValue(null, "variableDuration");
         if(variableDuration != null) {
            this.interactiveCreativeFile.setVariableDuration(String_UtilsKt.toBooleanPermissive(variableDuration));
         }
      }

   }
}
