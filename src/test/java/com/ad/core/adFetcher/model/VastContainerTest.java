package com.ad.core.adFetcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ad.core.macro.MacroContext;
import com.ad.core.macro.internal.MacrosKt;
import com.ad.core.utils.common.extension.String_UtilsKt;
import com.ad.core.utils.common.extension.URI_UtilsKtKt;
import com.obleno.common.macro.VASTErrorCode;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VAST parsing, macro, extension and query rules the ad fetch rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VastContainerTest {

    private static final String LINEAR = "<Creatives><Creative><Linear><Duration>00:01:02.500</Duration>%s</Linear></Creative></Creatives>";

    private static VastContainer parse(String inLineBody, boolean acceptInvalid) {
        String xml = "<VAST version=\"4.1\"><Ad id=\"a\"><InLine><AdSystem>s</AdSystem>" + inLineBody + "</InLine></Ad></VAST>";
        return new VastContainer.Builder().vastXMLContentString(xml).acceptInvalidPayload(acceptInvalid).build();
    }

    @Test
    public void inLineLinearNeedsMediaFilesUnlessInvalidPayloadsAreAccepted() {
        String noMedia = String.format(LINEAR, "");
        assertTrue(parse(noMedia, false).getAds().isEmpty());
        Linear linear = parse(noMedia, true).getAds().get(0).getInLine().getCreatives().get(0).getLinear();
        assertEquals(62.5, linear.getDuration(), 0.0);
    }

    @Test
    public void videoMediaFileWithoutSizeIsDroppedButAudioNeedsNone() {
        String files = "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">https://h.example/v.mp4</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"audio/mpeg\">https://h.example/a.mp3</MediaFile></MediaFiles>";
        MediaFiles mediaFiles = parse(String.format(LINEAR, files), false).getAds().get(0).getInLine().getCreatives().get(0).getLinear().getMediaFiles();
        assertEquals(1, mediaFiles.getMediaFileList().size());
        assertEquals("https://h.example/a.mp3", mediaFiles.getMediaFileList().get(0).getValue());
    }

    @Test
    public void notVastGivesNoContainer() {
        assertNull(new VastContainer.Builder().vastXMLContentString("<html/>").build());
    }

    @Test
    public void macrosAreFilledEncodedAndUnknownOnesKept() {
        MacroContext context = new MacroContext();
        context.setErrorCode(VASTErrorCode.FILE_NOT_FOUND);
        context.setClientUA("Player/1 ObSDK/2");
        String url = MacrosKt.replaceMacros("https://h.example/e?c=[ERRORCODE]&ua=[CLIENTUA]&ifa=[IFA]&cb=[CACHEBUSTING]", context);
        assertTrue(url, url.startsWith("https://h.example/e?c=401&ua=Player%2F1+ObSDK%2F2&ifa=[IFA]&cb="));
        assertTrue(url.matches(".*cb=\\d{8}$"));
    }

    @Test
    public void theVerificationExtensionIsCutOutAfterAnotherOne() {
        String verifications = "<Extension type=\"AdVerifications\"><AdVerifications/></Extension>";
        assertEquals(verifications, String_UtilsKt.getExtensionStringForAdVerifications(
                "<Extensions><Extension type=\"other\"><X/></Extension>" + verifications + "</Extensions>"));
    }

    @Test
    public void queryValuesKeepTheirEncodedSeparatorsAndEquals() throws Exception {
        URI uri = new URI("https://h.example/a?q=a%26b%3Dc&t=YWI=");
        assertEquals(Arrays.asList(new Pair<>("q", "a&b=c"), new Pair<>("t", "YWI=")), URI_UtilsKtKt.getListOfQueryParams(uri));
        Map<String, String> expected = new HashMap<>();
        expected.put("q", "a&b=c");
        expected.put("t", "YWI=");
        assertEquals(expected, URI_UtilsKtKt.extractQueryParams(uri));
    }
}
