/*
 * Builds a Linear model while its element is parsed, handing nested elements to child parses
 * through vastParser.parseElement with a route extended by "Linear". Opening tags inside Linear
 * fill duration, ad parameters, media files, video clicks, icons and tracking events. Open and
 * close events for Icons and TrackingEvents move depth counters that decide which Icon and
 * Tracking children are collected. When the Linear element closes, the handler marks itself
 * invalid if an InLine route lacks media files, then stores the element's raw XML. Several
 * children are only read when the route contains "InLine".
 */
package vast.parser;

import com.ad.core.adFetcher.model.Linear;
import com.ad.core.adFetcher.model.MediaFiles;
import com.ad.core.utils.common.extension.String_UtilsKt;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import vast.VastParseState;
import vast.VastTagHandler;

public final class LinearTagHandler implements VastTagHandler {

   /**
    * Number of currently open Icons elements; an Icon is only collected when this is exactly 1.
    */
   public int iconsDepth;
   public final Linear linear = new Linear();
   public Integer startColumn;
   private int startLine;
   /**
    * Number of currently open TrackingEvents elements; a Tracking child is only collected when
    * this is exactly 1.
    */
   public int trackingEventsDepth;
   /**
    * Starts true and is only ever cleared, when an InLine Linear closes with no media files and
    * the parse state does not allow that.
    */
   public boolean valid;


   public LinearTagHandler() {
      this.valid = true;
   }

   @Override
   public void handle(VastParseState vastParser, com.obleno.obfuscated.d.VastParserEvent vastParserEvent, String routes) {
      XmlPullParser parser = vastParser.parser;
      // 0: opening Linear tag, 1: nested opening tag, 3: closing tag
      int ordinal = vastParserEvent.ordinal();
      MediaFiles mediaFiles = null;
      String xmlString = null;
      if(ordinal != 0) {
         if(ordinal != 1) {
            if(ordinal == 3) {
               String name = parser.getName();
               if(name != null) {
                  int hashCode = name.hashCode();
                  // Each hash case is confirmed with equals, so another name that shares a hash
                  // does nothing.
                  if(hashCode != -2018804923) {
                     if(hashCode != 70476538) {
                        if(hashCode == 611554000 && name.equals("TrackingEvents")) {
                           --this.trackingEventsDepth;
                        }
                     } else if(name.equals("Icons")) {
                        --this.iconsDepth;
                     }
                  } else if(name.equals("Linear")) {
                     // The route check is case-sensitive. Media files are null here when no
                     // MediaFiles child was seen or when the last one parsed was invalid.
                     if(kotlin.text.StringsKt.contains(routes, "InLine", false) && this.linear.getMediaFiles() == null && !vastParser.allowsMissingMediaFiles) {
                        this.valid = false;
                     }

                     Linear target = this.linear;
                     String source = vastParser.xmlString;
                     Number start = this.startColumn;
                     int columnNumber = parser.getColumnNumber();
                     kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "initialXmlString");
                     if(start != null) {
                        int startIndex = VastParseState.lineOffset(source, this.startLine) + start.intValue();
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
               }
            }
         } else {
            String linearRoute = VastParseState.RouteBuilder.append(routes, "Linear");
            // Duration, AdParameters and MediaFiles are skipped outside an InLine route;
            // VideoClicks, Icons and Tracking are read on any route.
            boolean inLine = kotlin.text.StringsKt.contains(routes, "InLine", false);
            String name = parser.getName();
            if(name != null) {
               Object item;
               List items;
               switch(name.hashCode()) {
               case -2049897434:
                  if(!name.equals("VideoClicks")) {
                     return;
                  }

                  this.linear.setVideoClicks(vastParser.parseElement(VideoClicksResult.class, linearRoute).videoClicks);
                  return;
               case -1927368268:
                  if(!name.equals("Duration")) {
                     return;
                  }

                  if(!inLine) {
                     return;
                  }

                  Linear durationTarget = this.linear;
                  // A missing text or a duration string that parseToDurationInDouble cannot read
                  // both store 0.0 rather than leaving the old value.
                  String durationText = vastParser.readText();
                  if(durationText != null) {
                     Double duration = String_UtilsKt.parseToDurationInDouble(durationText);
                     if(duration != null) {
                        durationTarget.setDuration(duration.doubleValue());
                        return;
                     }
                  }

                  durationTarget.setDuration(0.0D);
                  return;
               case -1348833651:
                  if(!name.equals("AdParameters")) {
                     return;
                  }

                  if(!inLine) {
                     return;
                  }

                  this.linear.setAdParameters(vastParser.parseElement(AdParametersResult.class, linearRoute).adParameters);
                  return;
               case -385055469:
                  if(!name.equals("MediaFiles")) {
                     return;
                  }

                  if(!inLine) {
                     return;
                  }

                  Linear mediaFilesTarget = this.linear;
                  MediaFilesResult mediaFilesResult = vastParser.parseElement(MediaFilesResult.class, linearRoute);
                  // only a valid MediaFiles block is kept
                  if(mediaFilesResult.valid) {
                     // inLine is reused as a flag here: it was true to reach this point, so
                     // clearing it on a valid result lets the next check take the parsed files. An
                     // invalid result leaves mediaFiles null, setMediaFiles(null) erases any
                     // earlier block, and that null later fails the InLine check on the closing
                     // Linear.
                     inLine = false;
                  }

                  if(!inLine) {
                     mediaFiles = mediaFilesResult.mediaFiles;
                  }

                  mediaFilesTarget.setMediaFiles(mediaFiles);
                  return;
               case 2273433:
                  // Only an Icon directly under the first open Icons level is parsed, with the
                  // route extended by "Icons"; a null icon or a missing list, which the Icons case
                  // normally creates, skips the add.
                  if(!name.equals("Icon") || this.iconsDepth != 1) {
                     return;
                  }

                  linearRoute = VastParseState.RouteBuilder.append(linearRoute, "Icons");
                  item = vastParser.parseElement(IconsResult.class, linearRoute).icon;
                  if(item == null) {
                     return;
                  }

                  items = this.linear.getIcons();
                  if(items == null) {
                     return;
                  }
                  break;
               case 70476538:
                  if(!name.equals("Icons")) {
                     return;
                  }

                  ++this.iconsDepth;
                  // The list is created only once, so a second Icons block appends to the same
                  // list instead of replacing it.
                  if(this.linear.getIcons() == null) {
                     this.linear.setIcons(new ArrayList());
                  }

                  return;
               case 611554000:
                  if(!name.equals("TrackingEvents")) {
                     return;
                  }

                  ++this.trackingEventsDepth;
                  if(this.linear.getTrackingEvents() == null) {
                     this.linear.setTrackingEvents(new ArrayList());
                  }

                  return;
               case 1335132887:
                  // Same depth rule as Icon: only a Tracking inside exactly one open
                  // TrackingEvents level is parsed, and its result is added to the shared list
                  // after the switch.
                  if(!name.equals("Tracking") || this.trackingEventsDepth != 1) {
                     return;
                  }

                  linearRoute = VastParseState.RouteBuilder.append(linearRoute, "TrackingEvents");
                  item = vastParser.parseElement(TrackingTagHandler.class, linearRoute).tracking;
                  if(item == null) {
                     return;
                  }

                  items = this.linear.getTrackingEvents();
                  if(items == null) {
                     return;
                  }
                  break;
               default:
                  return;
               }

               // Reached only through the break in the Icon and Tracking cases, with item and
               // items both non-null.
               items.add(item);
            }
         }
      } else if(kotlin.jvm.internal.Intrinsics.areEqual(parser.getName(), "Linear")) {
         this.startColumn = parser.getColumnNumber();
         this.startLine = parser.getLineNumber();
         this.linear.setSkipoffset(parser.getAttributeValue(null, "skipoffset"));
      }

   }
}
