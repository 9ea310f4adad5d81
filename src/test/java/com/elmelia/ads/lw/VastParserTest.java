/*
 * Checks MVDOVastXmlParser on the stub ad server's VAST files and on small inline documents. It
 * covers what an inline ad yields (media, impression, click and event trackers, skip offset,
 * price, priority), how a wrapper hands its ad tag URI to the listener, the rules for Extensions,
 * the forms a progress offset may take, and whether the parser and LVDOAdConfig come back
 * unchanged from a Parcel.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    /**
     * The URLs inside the stub VAST files point at this host and port.
     */
    private static final String SERVER = "http://127.0.0.1:8089";

    /** Parses one of the stub ad server's VAST files. */
    static MVDOVastXmlParser parseFile(String name, MVDOVastXmlParser.WrapperListener listener) throws Exception {
        // The path is relative, so it resolves against the test's working directory.
        byte[] xml = Files.readAllBytes(Paths.get("stubs", "stubserver", "vast", name));
        return new MVDOVastXmlParser(listener, new String(xml, StandardCharsets.UTF_8));
    }

    private static MVDOVastXmlParser parseExtensions(String extensions) throws Exception {
        // A minimal InLine ad holding only Extensions, so that one extension rule can be tested at
        // a time.
        return new MVDOVastXmlParser(null, "<VAST><Ad><InLine><Extensions>" + extensions
                + "</Extensions></InLine></Ad></VAST>");
    }

    @Test
    public void inlineAdGivesMediaTrackersAndExtensions() throws Exception {
        MVDOVastXmlParser vast = parseFile("inline.xml", null);

        assertFalse(vast.isWrapper());
        // the video/webm file listed first is dropped: only video/mp4 plays
        assertEquals(SERVER + "/media/inline.mp4", vast.getFirstMediaUrl());
        assertEquals(Arrays.asList(SERVER + "/track/impression"), vast.getImpressionUrls());
        assertEquals(SERVER + "/landing/inline", vast.getClickThroughUrl());
        assertEquals(Arrays.asList(SERVER + "/track/click"), vast.getClickTrackingUrls());
        // Event index 3 returns the firstQuartile trackers and 13 returns the skip trackers, as
        // the file's URLs show.
        assertEquals(Arrays.asList(SERVER + "/track/firstQuartile"), vast.getTrackingUrlsForEvent(3));
        assertEquals(Arrays.asList(SERVER + "/track/skip"), vast.getTrackingUrlsForEvent(13));
        // only a progress event keeps its offset
        for (Tracking tracking : vast.getTrackings()) {
            // Index 14 is the progress event, the only one whose offset is kept; every other
            // tracking has an empty offset.
            boolean progress = tracking.getEventIndex() == 14;
            assertEquals(progress ? "00:00:10" : "", tracking.getOffset());
            assertEquals(progress, tracking.getUrl().endsWith("/progress10"));
        }
        // SkipAfterSeconds "5" overrides the Linear skipoffset and is padded to hh:mm:ss
        assertEquals("00:00:05", vast.getSkipOffset());
        // Price and priority level are read from the file's extensions.
        assertEquals(1.25f, vast.getPrice(), 0f);
        assertEquals(2, vast.getPriorityLevel());
    }

    @Test
    public void wrapperReportsItsAdTagUriThroughTheListener() throws Exception {
        List<String> uris = new ArrayList<>();
        // The method reference collects each ad tag URI the parser reports for a Wrapper.
        MVDOVastXmlParser vast = parseFile("wrapper.xml", uris::add);

        assertTrue(vast.isWrapper());
        assertEquals(Arrays.asList(SERVER + "/vast/inline.xml"), uris);
    }

    @Test
    public void extensionRules() throws Exception {
        // A bare seconds value is padded to hh:mm:ss, so 15 becomes 00:00:15.
        assertEquals("00:00:15", parseExtensions("<SkipAfterSeconds>15</SkipAfterSeconds>").getSkipOffset());
        try {
            parseExtensions("<Extension><Price>cheap</Price></Extension>");
            // A non-numeric Price makes the constructor throw instead of falling back to a
            // default.
            fail("a Price that is no number must fail the parse");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void progressOffsetForms() throws Exception {
        MVDOVastXmlParser vast = parseFile("inline.xml", null);

        // A percentage is taken of the duration and truncated: 25% of 30 is 7.5, which becomes 7.
        assertEquals(7, vast.convertProgressOffsetToSeconds(30, "25%"));
        // A "%" sign with no number yields 0.
        assertEquals(0, vast.convertProgressOffsetToSeconds(30, "%"));
        // A two-part value is read as mm:ss: 1 × 60 + 30 = 90.
        assertEquals(90, vast.convertProgressOffsetToSeconds(30, "01:30"));
        // Surrounding spaces are trimmed, and three parts are read as hh:mm:ss: 3600 + 120 + 5 =
        // 3725.
        assertEquals(3725, vast.convertProgressOffsetToSeconds(30, " 01:02:05 "));
        // Fractional seconds are dropped: 5.5 gives 5.
        assertEquals(5, vast.convertProgressOffsetToSeconds(30, "00:00:05.500"));
        // A plain number is read as seconds.
        assertEquals(12, vast.convertProgressOffsetToSeconds(30, "12"));
        // Four parts, plain text and null all yield 0 rather than throwing.
        assertEquals(0, vast.convertProgressOffsetToSeconds(30, "1:2:3:4"));
        assertEquals(0, vast.convertProgressOffsetToSeconds(30, "soon"));
        assertEquals(0, vast.convertProgressOffsetToSeconds(30, null));
    }

    /** Writes, reads back and writes again: both writes must hold the same bytes. */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel first = Parcel.obtain();
        // Comparing the bytes of two writes checks every written field at once, without getters
        // for each one.
        value.writeToParcel(first, 0);
        // The parcel is rewound before reading, since the write left the position at its end.
        first.setDataPosition(0);
        T copy = creator.createFromParcel(first);
        Parcel second = Parcel.obtain();
        copy.writeToParcel(second, 0);
        assertArrayEquals(first.marshall(), second.marshall());
        first.recycle();
        second.recycle();
        return copy;
    }

    @Test
    public void parserAndConfigSurviveAParcel() throws Exception {
        MVDOVastXmlParser vast = parseFile("inline.xml", null);
        // Adding a tag URL puts the wrapper chain into the parcel as well.
        vast.addVastTagUrl(SERVER + "/vast/inline.xml");

        MVDOVastXmlParser copy = roundTrip(vast, MVDOVastXmlParser.CREATOR);
        assertEquals(vast.getFirstMediaUrl(), copy.getFirstMediaUrl());
        assertEquals(vast.getTrackings().size(), copy.getTrackings().size());
        // Index 5 is the progress tracker in inline.xml; its offset must survive the parcel.
        assertEquals("00:00:10", copy.getTrackings().get(5).getOffset());
        assertEquals(vast.getTrackingUrlsForEvent(6), copy.getTrackingUrlsForEvent(6));
        assertEquals("00:00:05", copy.getSkipOffset());

        // LVDOAdConfig has no setters: its two fields are set directly
        LVDOAdConfig config = new LVDOAdConfig();
        Field configData = LVDOAdConfig.class.getDeclaredField("configData");
        Field enabled = LVDOAdConfig.class.getDeclaredField("enabled");
        configData.setAccessible(true);
        enabled.setAccessible(true);
        // configData holds a JSON string, and the enabled flag is set alongside it.
        configData.set(config, "{\"on\":1}");
        enabled.set(config, true);
        roundTrip(config, LVDOAdConfig.CREATOR);
    }
}
