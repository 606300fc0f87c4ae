/*
 * Collects a JavaScriptResource model from the events of one element. Opening events take the
 * apiFramework and browserOptional attributes and save the tag's line and column in fields, and
 * text events store the trimmed script content. The closing JavaScriptResource event reads those
 * saved fields back to cut the element's raw markup out of the document string held by the parse
 * state. The saved position and the model object are the state carried between calls.
 */
package vast.parser;

import com.ad.core.adFetcher.model.JavaScriptResource;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class JavaScriptResourceTagHandler implements VastTagHandler {

   public final JavaScriptResource javaScriptResource;
   public Integer startColumn;
   private int startLine;

   public JavaScriptResourceTagHandler() {
      this.javaScriptResource = new JavaScriptResource();
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "JavaScriptResource")) {
               JavaScriptResource target = this.javaScriptResource;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               // Without a prior opening event there is no start position, so the raw XML is set
               // to null.
               if(start != null) {
                  int startIndex = VastParseState.lineOffset(source, this.startLine) + start.intValue();
                  columnNumber = VastParseState.lineOffset(source, parser.getLineNumber()) + columnNumber;

                  // cut the element's raw XML out of the document
                  try {
                     // Offsets come from parser lines and columns. The slice ends one before the
                     // closing column, so the tag's final '>' is included when the column points
                     // just past it.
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
            JavaScriptResource target = this.javaScriptResource;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            // Trimming drops surrounding whitespace, such as indentation around the script text.
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         this.javaScriptResource.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
         // Only the exact lower-case strings "true" and "false" set browserOptional; an absent
         // attribute or any other spelling, such as "TRUE" or "1", leaves it unset. areEqual
         // compares null safely, so a missing attribute falls through both checks.
         String browserOptional = parser.getAttributeValue(null, "browserOptional");
         if(kotlin.jvm.internal.Intrinsics.areEqual(browserOptional, "true")) {
            this.javaScriptResource.setBrowserOptional(Boolean.valueOf(true));
         } else if(kotlin.jvm.internal.Intrinsics.areEqual(browserOptional, "false")) {
            this.javaScriptResource.setBrowserOptional(Boolean.valueOf(false));
         }
      }

   }
}
