/*
 * Turns one MediaFile element into a MediaFile model and judges whether it is usable. The opening
 * event copies every attribute into the model, parsing numbers and booleans, and keeps the raw
 * delivery, type, width and height strings in fields; text events store the trimmed text. The
 * closing MediaFile event checks those values when the route contains "InLine", clears valid on
 * failure, and stores the element's raw XML cut from the document string. The validity check
 * relies on the fields written by the opening event, so both events must reach the same handler
 * instance.
 */
package vast.parser;

import com.ad.core.adFetcher.model.MediaFile;
import com.ad.core.utils.common.extension.String_UtilsKt;

import kotlin.text.StringsKt;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class MediaFileTagHandler implements VastTagHandler {

   public final MediaFile mediaFile;
   public Integer startColumn;
   private int startLine;
   /**
    * Raw attribute strings as read from the opening tag, null when absent; unlike the model's
    * numbers they tell an absent width or height apart from one parsed to 0.
    */
   public String delivery;
   public String type;
   public String width;
   public String height;
   /**
    * Starts true and is only ever cleared by the closing-tag checks; it is never reset to true.
    */
   public boolean valid;


   public MediaFileTagHandler() {
      this.mediaFile = new MediaFile();
      this.valid = true;
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening tag, 2: text, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 2) {
            if(ordinal == 3 && kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "MediaFile")) {
               if(kotlin.text.StringsKt.contains(routes, "InLine", false)) {
                  // The value is the trimmed text, so a body of only whitespace counts as empty
                  // and makes the file invalid.
                  if(this.delivery == null || this.type == null || this.mediaFile.getValue().length() == 0) {
                     this.valid = false;
                  }

                  // non-audio files need a non-zero width and height
                  if(!kotlin.text.StringsKt.contains(this.mediaFile.getType(), "audio", false)) {
                     Integer mediaWidth = this.mediaFile.getWidth();
                     if(mediaWidth == null || mediaWidth.intValue() != 0) {
                        Integer mediaHeight = this.mediaFile.getHeight();
                        if(mediaHeight != null && mediaHeight.intValue() == 0 || this.mediaFile.getHeight() == null
                           || this.mediaFile.getWidth() == null || this.width == null || this.height == null) {
                           this.valid = false;
                        }
                     } else {
                        this.valid = false;
                     }
                  }
               }

               MediaFile target = this.mediaFile;
               String source = vastParser.xmlString;
               Number start = this.startColumn;
               int columnNumber = parser.getColumnNumber();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
               if(start != null) {
                  // Absolute offsets are the start of the reported line from
                  // VastParseState.lineOffset plus the reported column.
                  int startIndex = VastParseState.lineOffset(source, this.startLine) + start.intValue();
                  int endIndex = VastParseState.lineOffset(source, parser.getLineNumber()) + columnNumber;

                  // cut the element's raw XML out of the document
                  try {
                     // Line and column positions are turned into offsets into the document string.
                     // The slice starts at the tag start found before the opening position and ends
                     // at the closing position minus one.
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

               // Set whether or not the file passed validation, and null when no opening position
               // was recorded or the slice failed.
               target.setXmlString(xmlString);
            }
         } else {
            MediaFile target = this.mediaFile;
            String text = parser.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "parser.text");
            target.setValue(kotlin.text.StringsKt.trim((CharSequence) text).toString());
         }
      } else {
         // Stored so the closing event can find where the element begins in the document.
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         String attribute = parser.getAttributeValue(null, "delivery");
         this.delivery = attribute;
         if(attribute != null) {
            this.mediaFile.setDelivery(attribute);
         }

         attribute = parser.getAttributeValue(null, "type");
         this.type = attribute;
         if(attribute != null) {
            this.mediaFile.setType(attribute);
         }

         // Width, height and the bitrate and size attributes all follow one rule: an absent
         // attribute leaves the model untouched, and text that toIntOrNull rejects, including a
         // value too large for an int, is stored as 0.
         attribute = parser.getAttributeValue(null, "width");
         this.width = attribute;
         int value;
         Integer parsed;
         if(attribute != null) {
            MediaFile target = this.mediaFile;
            parsed = StringsKt.toIntOrNull(attribute);
            if(parsed != null) {
               value = parsed.intValue();
            } else {
               value = 0;
            }

            target.setWidth(value);
         }

         attribute = parser.getAttributeValue(null, "height");
         this.height = attribute;
         if(attribute != null) {
            MediaFile target = this.mediaFile;
            parsed = StringsKt.toIntOrNull(attribute);
            if(parsed != null) {
               value = parsed.intValue();
            } else {
               value = 0;
            }

            target.setHeight(value);
         }

         // codec and id are set unconditionally, so an absent attribute writes null into the
         // model.
         this.mediaFile.setCodec(parser.getAttributeValue(null, "codec"));
         this.mediaFile.setId(parser.getAttributeValue(null, "id"));
         attribute = parser.getAttributeValue(null, "bitrate");
         if(attribute != null) {
            MediaFile target = this.mediaFile;
            parsed = StringsKt.toIntOrNull(attribute);
            if(parsed != null) {
               value = parsed.intValue();
            } else {
               value = 0;
            }

            target.setBitrate(value);
         }

         attribute = parser.getAttributeValue(null, "minBitrate");
         if(attribute != null) {
            MediaFile target = this.mediaFile;
            parsed = StringsKt.toIntOrNull(attribute);
            if(parsed != null) {
               value = parsed.intValue();
            } else {
               value = 0;
            }

            target.setMinBitrate(value);
         }

         attribute = parser.getAttributeValue(null, "maxBitrate");
         if(attribute != null) {
            MediaFile target = this.mediaFile;
            parsed = StringsKt.toIntOrNull(attribute);
            if(parsed != null) {
               value = parsed.intValue();
            } else {
               value = 0;
            }

            target.setMaxBitrate(value);
         }

         // Boolean attributes are only written when present and go through toBooleanPermissive.
         attribute = parser.getAttributeValue(null, "scalable");
         if(attribute != null) {
            this.mediaFile.setScalable(String_UtilsKt.toBooleanPermissive(attribute));
         }

         attribute = parser.getAttributeValue(null, "maintainAspectRatio");
         if(attribute != null) {
            this.mediaFile.setMaintainAspectRatio(String_UtilsKt.toBooleanPermissive(attribute));
         }

         this.mediaFile.setApiFramework(parser.getAttributeValue(null, "apiFramework"));
         attribute = parser.getAttributeValue(null, "fileSize");
         if(attribute != null) {
            MediaFile target = this.mediaFile;
            parsed = StringsKt.toIntOrNull(attribute);
            // Same fallback as the other numbers, written with 0 assigned first and replaced by
            // the parsed value.
            value = 0;
            if(parsed != null) {
               value = parsed.intValue();
            }

            target.setFileSize(value);
         }

         // mediaType, like apiFramework, is written even when absent.
         this.mediaFile.setMediaType(parser.getAttributeValue(null, "mediaType"));
      }

   }
}
