/*
 * Builds an Advertiser model from pull-parser events for one element. The opening event stores the
 * id attribute and the opening line and column, text events store the trimmed content, and the
 * matching closing event cuts the element's raw XML out of the whole document string. The opening
 * position is kept in fields between calls, so the opening event must reach the same handler
 * before the closing one; otherwise the raw XML is recorded as null.
 */
package vast.parser;

import com.ad.core.adFetcher.model.Advertiser;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class AdvertiserTagHandler implements VastTagHandler {

   public final Advertiser advertiser;
   public Integer startColumn;
   private int startLine = 1;

   public AdvertiserTagHandler() {
      this.advertiser = new Advertiser();
   }

   private static int toOffset(String source, int line, int column) {
      int offset = 0;
      for(int i = 1; i < line && offset >= 0; i++) {
         int next = source.indexOf('\n', offset);
         offset = next < 0 ? -1 : next + 1;
      }
      return offset < 0 ? -1 : offset + column;
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "Advertiser")) {
               Advertiser target = this.advertiser;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               if(start != null) {
                  int startIndex = toOffset(source, this.startLine, start.intValue());
                  int endIndex = toOffset(source, parser.getLineNumber(), columnNumber);

                  // cut the element's raw XML out of the document
                  try {
                     // Line and column pairs are turned into offsets into the document string. With
                     // an opening offset of 13, the prefix is the first 12 characters, and the
                     // element starts at a '<' taken from that prefix.
                     String prefix = source.substring(0, startIndex - 1);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                     int tagStart = prefix.lastIndexOf('<');
                     source = source.substring(tagStart, endIndex - 1);
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(source, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                     xmlString = source;
                  } catch (IndexOutOfBoundsException ignored) {
                     ;
                  }
               }

               // Runs even when no slice was made, so a missing opening position or an
               // out-of-range offset leaves the stored raw XML as null.
               target.setXmlString(xmlString);
            }
         } else {
            Advertiser target = this.advertiser;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         this.advertiser.setAdvertiserId(parser.getAttributeValue(null, "id"));
      }

   }
}
