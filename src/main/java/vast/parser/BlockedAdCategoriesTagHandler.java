/*
 * Fills a BlockedAdCategories model from pull-parser events. The opening event reads the authority
 * attribute and remembers where the tag began, text events store the trimmed body, and the closing
 * BlockedAdCategories event stores the element's raw XML sliced from the document string. Offsets
 * come from VastParseState.lineOffset plus the parser's column, so the opening position held in
 * the fields ties the two events together.
 */
package vast.parser;

import com.ad.core.adFetcher.model.BlockedAdCategories;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class BlockedAdCategoriesTagHandler implements VastTagHandler {

   public final BlockedAdCategories blockedAdCategories;
   public Integer startColumn;
   private int startLine;

   public BlockedAdCategoriesTagHandler() {
      this.blockedAdCategories = new BlockedAdCategories();
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "BlockedAdCategories")) {
               BlockedAdCategories target = this.blockedAdCategories;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               if(start != null) {
                  int startIndex = VastParseState.lineOffset(source, this.startLine) + start.intValue();
                  // The closing column variable is reused as the absolute end offset for the slice
                  // below.
                  columnNumber = VastParseState.lineOffset(source, parser.getLineNumber()) + columnNumber;

                  // cut the element's raw XML out of the document
                  try {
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
            BlockedAdCategories target = this.blockedAdCategories;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            // Each text event replaces the value, so with several text events the last trimmed one
            // wins.
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         this.blockedAdCategories.setAuthority(parser.getAttributeValue(null, "authority"));
      }

   }
}
