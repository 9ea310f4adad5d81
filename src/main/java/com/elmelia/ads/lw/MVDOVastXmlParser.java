/*
 * Parses a VAST XML string with Android's pull parser during construction and keeps what it finds:
 * video/mp4 media URLs, impression and tracking URLs, click URLs, duration, skip offset, price,
 * priority level, template, script and Moat extension values. Parsing descends from parseVast
 * through Ad, then InLine or Wrapper, then Creatives, Creative and Linear and their children. Each
 * level loops until its own end tag and hands unknown elements to skipElement. A Wrapper's
 * VASTAdTagURI is passed straight to a WrapperListener. The object can be written to and restored
 * from a Parcel, and package code reads the results through getters, including converting progress
 * offsets to seconds.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MVDOVastXmlParser implements Parcelable {

    public static final Creator<MVDOVastXmlParser> CREATOR = new Creator<MVDOVastXmlParser>() {
        public MVDOVastXmlParser createFromParcel(Parcel parcel) {
            return new MVDOVastXmlParser(parcel);
        }

        public MVDOVastXmlParser[] newArray(int size) {
            return new MVDOVastXmlParser[size];
        }
    };
    private final String TAG = "MVDOVastXmlParser";
    // Ad element.
    private static final String AD_TAG = "Ad";
    // Creative element.
    private static final String CREATIVE_TAG = "Creative";
    // Creatives element.
    private static final String CREATIVES_TAG = "Creatives";
    // Duration element.
    private static final String DURATION_TAG = "Duration";
    // Extension element.
    private static final String EXTENSION_TAG = "Extension";
    // Extensions element.
    private static final String EXTENSIONS_TAG = "Extensions";
    // InLine element.
    private static final String INLINE_TAG = "InLine";
    // Linear element.
    private static final String LINEAR_TAG = "Linear";
    // MediaFile element.
    private static final String MEDIA_FILE_TAG = "MediaFile";
    // MediaFiles element.
    private static final String MEDIA_FILES_TAG = "MediaFiles";
    // Price element.
    private static final String PRICE_TAG = "Price";
    // PriorityLevel element.
    private static final String PRIORITY_LEVEL_TAG = "PriorityLevel";
    // SkipOffset field of Linear element.
    private static final String SKIP_OFFSET = "skipoffset";
    // Wrapper element.
    private static final String WRAPPER_TAG = "Wrapper";
    // Vast element.
    private static final String VAST_TAG = "VAST";
    // Templates tag
    private static final String TEMPLATES_TAG = "Templates";
    private static final String BLUEKAI_TAG = "BluekaiTag";

    // Moat Tags
    private static final String MOAT_ANALYTICS_TAG = "Moat";
    private static final String MOATONOFF_TAG = "MoatOnOff";
    private static final String MOATPARTNERCODE_TAG = "MoatPartnerCode";
    private static final String ADVERTISER_TAG = "Advertiser";
    private static final String CAMPAIGN_TAG = "Campaign";
    private static final String LINEITEM_TAG = "LineItem";
    /**
     * Same text as CREATIVE_TAG, but it is matched only inside a Moat element by parseMoat, so the
     * two never collide.
     */
    private static final String CREATIVE_ID_TAG = "Creative";
    private static final String SITE_APP_TAG = "SiteApp";
    private static final String PLACEMENT_TAG = "Placement";
    private static final String SKIPOFFSET_TAG = "SkipAfterSeconds";

    // Progress offset constants.
    private static final String PERCENTAGE_SYMBOL = "%";
    private static final String TIME_SEPARATOR = ":";
    private static final String EVENT = "event";
    private static final String IMPRESSION_TAG = "Impression";
    private static final String CLICK_THROUGH_TAG = "ClickThrough";
    private static final String TRACKING_TAG = "Tracking";
    private static final String TRACKING_EVENTS_TAG = "TrackingEvents";
    private static final String TRACKING_EVENT_PROGRESS = "progress";
    private static final String OFFSET_TAG = "offset";
    private static final String VIDEO_CLICKS_TAG = "VideoClicks";
    private static final String VAST_ADTAG_URI_TAG = "VASTAdTagURI";
    private static final String CLICK_TRACKING_TAG = "ClickTracking";
    private static final String MEDIA_FILE_ATTRIBUTE_TYPE = "type";
    private static final String TYPE_VIDEO_MP4 = "video/mp4";
    private static final String API_FRAMEWORK = "apiFramework";
    private static final String API_FRAMEWORK_TYPE_VPAID = "VPAID";
    private static final String API_FRAMEWORK_TYPE_VPAID_VALUE = "application/javascript";
    // Data fields.
    private int priorityLevel = -1;
    /**
     * Stays -1 unless parseExtension reads a Price value. priorityLevel, declared just above,
     * likewise stays -1 without a PriorityLevel value, so -1 means not supplied.
     */
    private float price = -1;
    private String clickThroughUrl;
    private String clickTrackingUrl;
    /**
     * Only MediaFile texts whose type attribute is video/mp4, in any letter case, are added here.
     * The 2 and 20 capacities on these lists are starting sizes, not limits.
     */
    private List<String> mediaUrls = new ArrayList<>(2);
    private String duration;
    private List<String> impressionUrls = new ArrayList<>(20);
    // Parameters
    private WrapperListener wrapperListener;
    /**
     * Set when an Ad contains a Wrapper element, and written to the parcel as a single byte.
     */
    private boolean wrapper;
    /**
     * One entry per Tracking element, in document order, across all Linear elements parsed.
     */
    private List<Tracking> trackings = new ArrayList<>(20);
    /**
     * Filled only through addVastTagUrl, not by parsing. getClickThroughUrl falls back to its last
     * entry.
     */
    private List<String> vastTagUrls = new ArrayList<>();
    String adSystem;
    /**
     * Set true by parseMediaFiles when a MediaFile has apiFramework VPAID and type
     * application/javascript.
     */
    boolean vpaid;
    /**
     * Set from the Linear skipoffset attribute, or to an empty string when that attribute is
     * absent or blank. A SkipAfterSeconds extension also sets it, padded to HH:MM:SS form.
     * Whichever is parsed later wins.
     */
    private String skipOffset;
    private String templatesData;
    private String bluekaiScript;

    //Moat data fields.
    private String moatOnOff;
    private String moatPartnerCode;
    private String advertiser;
    private String campaign;
    private String lineItem;
    private String creative;
    private String siteApp;
    private String placement;

    /**
     * Called with the parser on an Ad start tag. InLine goes to parseInline and Wrapper to
     * parseWrapper.
     */
    private void parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, AD_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(INLINE_TAG)) {
                ElmeliaLogger.i(TAG, "VAST file contains inline ad information.");
                parseInline(parser);
            }
            if (name.equals(WRAPPER_TAG)) {
                ElmeliaLogger.i(TAG, "VAST file contains wrapped ad information.");
                // The flag is set before the wrapper body is parsed, so it stays set even if
                // parseWrapper throws.
                wrapper = true;
                parseWrapper(parser);
            }
        }
    }

    /**
     * Each MediaFile's type and apiFramework attributes are read while the parser still sits on
     * its start tag, because readText moves past it.
     */
    private void parseMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, MEDIA_FILES_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName != null && tagName.equals(MEDIA_FILE_TAG)) {
                String type = parser.getAttributeValue(null, MEDIA_FILE_ATTRIBUTE_TYPE);
                String apiFramework = parser.getAttributeValue(null, API_FRAMEWORK);

                parser.require(XmlPullParser.START_TAG, null, MEDIA_FILE_TAG);
                String urlText = readText(parser);
                // Empty URL text is dropped, as is any URL whose type is missing or is not
                // video/mp4.
                if (!"".equals(urlText)) {
                    if (type != null && TYPE_VIDEO_MP4.equalsIgnoreCase(type)) {
                        this.mediaUrls.add(urlText);
                    }
                }
                // This check does not depend on the URL text, so a MediaFile with empty text can
                // still mark the ad as VPAID.
                if (apiFramework != null && apiFramework.equals(API_FRAMEWORK_TYPE_VPAID) && API_FRAMEWORK_TYPE_VPAID_VALUE.equals(type)) {
                    vpaid = true;
                }
                // readText leaves the parser on the MediaFile end tag; this require confirms that
                // before the loop calls next() again.
                parser.require(XmlPullParser.END_TAG, null, MEDIA_FILE_TAG);
                ElmeliaLogger.i(TAG, "Media File url: " + urlText);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Stores the Templates, BluekaiTag and SkipAfterSeconds texts in their fields, hands Moat and
     * Extension children to their own parsers, and skips anything else whole.
     */
    private void parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, EXTENSIONS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            ElmeliaLogger.i(TAG, "vast extensions tag names : "+name);
            if (name != null && name.equals(TEMPLATES_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, TEMPLATES_TAG);
                templatesData = readText(parser);
                ElmeliaLogger.i(TAG, "templatesData: "+templatesData);
                parser.require(XmlPullParser.END_TAG, null, TEMPLATES_TAG);
            } else if (name != null && name.equals(BLUEKAI_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, BLUEKAI_TAG);
                bluekaiScript = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, BLUEKAI_TAG);
                ElmeliaLogger.i(TAG, "bluekai script: "+bluekaiScript);
            } else if (name != null && name.equals(SKIPOFFSET_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, SKIPOFFSET_TAG);
                skipOffset = readText(parser);
                // Pads one- or two-digit values into HH:MM:SS form; for example "5" becomes
                // "00:00:05" and "15" becomes "00:00:15". Longer values are kept as given.
                if (skipOffset.length() == 1) {
                    skipOffset = "00:00:0" + skipOffset;
                } else if (skipOffset.length() == 2) {
                    skipOffset = "00:00:" + skipOffset;
                }
                parser.require(XmlPullParser.END_TAG, null, SKIPOFFSET_TAG);
            } else if (name != null && name.equals(MOAT_ANALYTICS_TAG)) {
                parseMoat(parser);
            } else if (name != null && name.equals(EXTENSION_TAG)) {
                parseExtension(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Entry point, called only from the constructor.
     */
    private void parseVast(String vastXml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing is off, so getName returns plain tag names that match the
        // constants.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(vastXml));
        // Moves to the root element, which must be VAST or require throws XmlPullParserException.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, VAST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(AD_TAG)) {
                parseAd(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Copies each known Moat child's text into its field, so a repeated child overwrites the
     * earlier value. Unknown children are skipped.
     */
    private void parseMoat(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, MOAT_ANALYTICS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(MOATONOFF_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, MOATONOFF_TAG);
                moatOnOff = readText(parser);
                ElmeliaLogger.i(TAG, "moatOnOffTag: " + moatOnOff);
                parser.require(XmlPullParser.END_TAG, null, MOATONOFF_TAG);
            } else if (name != null && name.equals(MOATPARTNERCODE_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, MOATPARTNERCODE_TAG);
                moatPartnerCode = readText(parser);
                ElmeliaLogger.i(TAG, "moatPartnerCodeTag: " + moatPartnerCode);
                parser.require(XmlPullParser.END_TAG, null, MOATPARTNERCODE_TAG);
            } else if (name != null && name.equals(ADVERTISER_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, ADVERTISER_TAG);
                advertiser = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, ADVERTISER_TAG);
                ElmeliaLogger.i(TAG, "advertiserTag: " + advertiser);
            } else if (name != null && name.equals(CAMPAIGN_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, CAMPAIGN_TAG);
                campaign = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, CAMPAIGN_TAG);
                ElmeliaLogger.i(TAG, "campaignTag: " + campaign);
            } else if (name != null && name.equals(LINEITEM_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, LINEITEM_TAG);
                lineItem = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, LINEITEM_TAG);
                ElmeliaLogger.i(TAG, "lineItemTag: " + lineItem);
            } else if (name != null && name.equals(CREATIVE_ID_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, CREATIVE_ID_TAG);
                creative = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, CREATIVE_ID_TAG);
                ElmeliaLogger.i(TAG, "creativeTag: " + creative);
            } else if (name != null && name.equals(SITE_APP_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, SITE_APP_TAG);
                siteApp = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, SITE_APP_TAG);
                ElmeliaLogger.i(TAG, "siteAppTag: " + siteApp);
            } else if (name != null && name.equals(PLACEMENT_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, PLACEMENT_TAG);
                placement = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, PLACEMENT_TAG);
                ElmeliaLogger.i(TAG, "placementTag: " + placement);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TRACKING_EVENTS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            /* e.g.
                <TrackingEvents>
                    <Tracking event="progress" offset="5">
                        This is a progress tracking url
                    </Tracking>
                    <Tracking event="complete">
                        This is a complete tracking url
                    </Tracking>
                </TrackingEvents>
             */
            String tagName = parser.getName();
            if (tagName != null && tagName.equals(TRACKING_TAG)) {
                String event = parser.getAttributeValue(null, EVENT);
                // Stays empty for non-progress events. It becomes null when a progress event has
                // no offset attribute, and convertProgressOffsetToSeconds turns both cases into 0.
                String offset = "";
                if (event != null && TRACKING_EVENT_PROGRESS.equals(event)) {
                    offset = parser.getAttributeValue(null, OFFSET_TAG);
                }
                parser.require(XmlPullParser.START_TAG, null, TRACKING_TAG);
                String trackingUrl = readText(parser);
                // The event may be null when the attribute is missing; it is passed to Tracking as
                // is.
                trackings.add(new Tracking(event, trackingUrl, offset));
                parser.require(XmlPullParser.END_TAG, null, TRACKING_TAG);
            } else {
                skipElement(parser);
            }
        }
        ElmeliaLogger.d(TAG, "TRACKING SIZE : " + trackings.size());
    }

    /**
     * Keeps one ClickThrough and one ClickTracking URL; a later element with the same name
     * replaces the earlier value.
     */
    private void parseVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, VIDEO_CLICKS_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            /* e.g.
                <VideoClicks>
                   <ClickThrough>
                   This is a click through url
                   </ClickThrough>
                </VideoClicks>
             */
            String name = parser.getName();
            if (name != null && name.equals(CLICK_THROUGH_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, CLICK_THROUGH_TAG);
                clickThroughUrl = readText(parser);
                LVDOAdUtil.log(TAG, "Video click through url: " + clickThroughUrl);
                parser.require(XmlPullParser.END_TAG, null, CLICK_THROUGH_TAG);
            } else if (name != null && name.equals(CLICK_TRACKING_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, CLICK_TRACKING_TAG);
                clickTrackingUrl = readText(parser);
                LVDOAdUtil.log(TAG, "Video click tracking url: " + clickTrackingUrl);
                parser.require(XmlPullParser.END_TAG, null, CLICK_TRACKING_TAG);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Duration is stored as raw text and not converted here. TrackingEvents, MediaFiles and
     * VideoClicks go to their own parsers.
     */
    private void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, LINEAR_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(DURATION_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, DURATION_TAG);
                duration = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, DURATION_TAG);
                LVDOAdUtil.log(TAG, "Video duration: " + duration);
            } else if (name != null && name.equals(TRACKING_EVENTS_TAG)) {
                parseTrackingEvents(parser);
            } else if (name != null && name.equals(MEDIA_FILES_TAG)) {
                parseMediaFiles(parser);
            } else if (name != null && name.equals(VIDEO_CLICKS_TAG)) {
                parseVideoClicks(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CREATIVE_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(LINEAR_TAG)) {
                // The attribute must be read before parseLinear moves the parser. A missing or
                // blank value resets skipOffset to empty, overwriting any value from an earlier
                // Creative or extension.
                String skipOff = parser.getAttributeValue(null, SKIP_OFFSET);
                if (skipOff != null && skipOff.trim().length() > 0) {
                    skipOffset = skipOff;
                } else {
                    skipOffset = "";
                }
                parseLinear(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Builds the array that writeParcelableArray needs; each Tracking is assignable to Parcelable,
     * and order is kept.
     */
    private Parcelable[] getTrackingParcelables() {
        Parcelable[] trackingsArray = new Parcelable[trackings.size()];
        for (int i = 0; i < trackings.size(); i++) {
            trackingsArray[i] = trackings.get(i);
        }

        return trackingsArray;
    }

    /**
     * Hands the wrapped VAST URL to the listener immediately, before the rest of the Wrapper is
     * read. The URL is not stored in this object.
     */
    private void parseVastAdTagUri(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, VAST_ADTAG_URI_TAG);
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, VAST_ADTAG_URI_TAG);
        if (wrapperListener != null) {
            wrapperListener.onWrapperVastUri(url);
        } else {
            ElmeliaLogger.e(TAG, "No listener set for wrapped VAST xml.");
        }
    }

    /**
     * Mirrors parseInline but also handles VASTAdTagURI. Impression URLs from wrapper and inline
     * parts go into the same list.
     */
    private void parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, WRAPPER_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(IMPRESSION_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, IMPRESSION_TAG);
                String url = readText(parser);
                impressionUrls.add(url);
                parser.require(XmlPullParser.END_TAG, null, IMPRESSION_TAG);
                LVDOAdUtil.log(TAG, "Impression tracker url: " + impressionUrls);
            } else if (name != null && name.equals(CREATIVES_TAG)) {
                parseCreatives(parser);
            } else if (name != null && name.equals(EXTENSIONS_TAG)) {
                ElmeliaLogger.d(TAG, "inside VAST_EXTENSIONS_TAG");
                parseExtensions(parser);
            } else if (name != null && name.equals(VAST_ADTAG_URI_TAG)) {
                parseVastAdTagUri(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseInline(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, INLINE_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Every Impression element adds one URL, so an ad with several impression trackers
            // keeps all of them.
            if (name != null && name.equals(IMPRESSION_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, IMPRESSION_TAG);
                String url = readText(parser);
                impressionUrls.add(url);
                parser.require(XmlPullParser.END_TAG, null, IMPRESSION_TAG);
                LVDOAdUtil.log(TAG, "Impression tracker url: " + impressionUrls);
            } else if (name != null && name.equals(CREATIVES_TAG)) {
                parseCreatives(parser);
            } else if (name != null && name.equals(EXTENSIONS_TAG)) {
                ElmeliaLogger.d(TAG, "inside VAST_EXTENSIONS_TAG");
                parseExtensions(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    // Skips the current element together with all of its nested elements.
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements. For <a><b/></a>, starting on <a>, depth goes 1, 2, 1, 0 and
        // the loop stops right after </a>.
        int depth = 1;
        while (depth != 0) {
            int next = parser.next();
            if (next == XmlPullParser.END_TAG) {
                depth--;
            } else if (next == XmlPullParser.START_TAG) {
                depth++;
            }
        }
    }

    /**
     * Returns the trimmed text of a text-only element and leaves the parser on its end tag. For an
     * empty element, next() already lands on the end tag, and "" is returned after a warning. If
     * the text is followed by a child element instead of the end tag, the caller's END_TAG require
     * fails.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        } else {
            ElmeliaLogger.w(TAG, "No text: " + parser.getName());
        }
        return result.trim();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor below field by field. Adding or moving a
     * field in only one place shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priorityLevel);
        dest.writeFloat(price);
        dest.writeString(clickThroughUrl);
        dest.writeString(clickTrackingUrl);
        dest.writeString(skipOffset);
        dest.writeString(duration);
        dest.writeString(templatesData);
        dest.writeString(bluekaiScript);

        dest.writeString(moatOnOff);
        dest.writeString(moatPartnerCode);
        dest.writeString(advertiser);
        dest.writeString(campaign);
        dest.writeString(lineItem);
        dest.writeString(creative);
        dest.writeString(siteApp);
        dest.writeString(placement);

        // Lists go out as Object arrays; the constructor reads them back with readArrayList, which
        // uses the same length-then-values layout.
        dest.writeArray(mediaUrls.toArray());
        dest.writeArray(impressionUrls.toArray());
        dest.writeParcelableArray(getTrackingParcelables(), 0);
        dest.writeByte(wrapper ? (byte) 1 : (byte) 0);
        dest.writeArray(vastTagUrls.toArray());
    }

    private MVDOVastXmlParser(Parcel in) {
        priorityLevel = in.readInt();
        price = in.readFloat();
        clickThroughUrl = in.readString();
        clickTrackingUrl = in.readString();
        skipOffset = in.readString();
        duration = in.readString();
        templatesData = in.readString();
        bluekaiScript = in.readString();

        moatOnOff = in.readString();
        moatPartnerCode = in.readString();
        advertiser = in.readString();
        campaign = in.readString();
        lineItem = in.readString();
        creative = in.readString();
        siteApp = in.readString();
        placement = in.readString();

        mediaUrls = in.readArrayList(String.class.getClassLoader());
        impressionUrls = in.readArrayList(String.class.getClassLoader());
        // Restored trackings are appended to the field's initially empty list; a null or empty
        // array leaves it empty.
        Parcelable[] trackingsParcelable = in.readParcelableArray(Tracking.class.getClassLoader());
        if (trackingsParcelable != null && trackingsParcelable.length > 0) {
            for (int i = 0; i < trackingsParcelable.length; i++) {
                trackings.add(((Tracking) trackingsParcelable[i]));
            }
        }
        // Compared with 1, matching the 1 or 0 written for wrapper.
        wrapper = in.readByte() == 1;
        vastTagUrls = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * Only Creative children are parsed; any other child is skipped whole.
     */
    private void parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CREATIVES_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(CREATIVE_TAG)) {
                parseCreative(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Price and PriorityLevel text goes through Float.parseFloat and Integer.parseInt, so "1.25"
     * becomes 1.25f. Empty or non-numeric text throws NumberFormatException, which is not caught
     * here and propagates out of the constructor.
     */
    private void parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, EXTENSION_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            ElmeliaLogger.d(TAG,"TAG NAME IN EXTENSION : "+name);
            if (name != null && name.equals(PRICE_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, PRICE_TAG);
                String priceValue = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, PRICE_TAG);
                price = Float.parseFloat(priceValue);
            } else if (name != null && name.equals(PRIORITY_LEVEL_TAG)) {
                parser.require(XmlPullParser.START_TAG, null, PRIORITY_LEVEL_TAG);
                String priorityLevelValue = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, PRIORITY_LEVEL_TAG);
                priorityLevel = Integer.parseInt(priorityLevelValue);
                ElmeliaLogger.d(TAG,"Priority Tag Value : "+priorityLevel);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Called from parseVastAdTagUri while parsing is still running, so it fires before the
     * constructor returns.
     */
    interface WrapperListener {
        void onWrapperVastUri(String url);
    }

    public float getPrice() {
        return price;
    }

    int getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * Looks only at the first entry: it is returned if non-empty, otherwise null, even when later
     * entries are set. For example, ["", "u"] gives null.
     */
    private String firstNonEmpty(List<String> dataSet) {
        if (dataSet != null && dataSet.size() != 0 && !TextUtils.isEmpty(dataSet.get(0))) {
            return dataSet.get(0);
        }
        return null;
    }

    /**
     * Falls back to the most recently added VAST tag URL when no ClickThrough was parsed. With
     * none parsed and vastTagUrls [a, b], it returns b; with neither, it returns null.
     */
    String getClickThroughUrl() {
        String baseUrl = clickThroughUrl;
        if (baseUrl == null && vastTagUrls != null && !vastTagUrls.isEmpty()) {
            baseUrl = vastTagUrls.get(vastTagUrls.size() - 1);
        }
        return baseUrl;
    }

    /**
     * Matches on Tracking.getEventIndex, so event must use the same numbering as Tracking. The
     * result is a new list, empty when nothing matches.
     */
    List<String> getTrackingUrlsForEvent(int event) {
        List<String> urlList = new ArrayList<>();
        for (Tracking tracking : trackings) {
            if (tracking.getEventIndex() == event) {
                urlList.add(tracking.getUrl());
            }
        }
        return urlList;
    }

    /**
     * Wraps the single stored click-tracking URL in a new list, which is empty when none was
     * parsed.
     */
    List<String> getClickTrackingUrls() {
        List<String> clickTrackingUrls = new ArrayList<>();
        if (clickTrackingUrl != null)
            clickTrackingUrls.add(clickTrackingUrl);
        return clickTrackingUrls;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this object's data.
     */
    List<String> getImpressionUrls() {
        return impressionUrls;
    }

    boolean isWrapper() {
        return wrapper;
    }

    void addVastTagUrl(String uri) {
        vastTagUrls.add(uri);
    }

    /**
     * Examples with duration 30: "25%" gives 30*25/100 = 7 after integer division, "%" gives 0,
     * "01:30" gives 90, "00:00:05" gives 5, "00:00:05.500" gives 5, and "12" gives 12. More than
     * three colon parts gives 0.
     */
    private int parseTimeOffset(int duration, String progressOffset) {
        // Calculate time offset.
        if (progressOffset.contains(PERCENTAGE_SYMBOL)) {
            String[] parts = progressOffset.split(PERCENTAGE_SYMBOL);
            if (!TextUtils.isEmpty(parts[0])) {
                return duration * Integer.parseInt(parts[0]) / 100;
            } else {
                return 0;
            }
        } else if (progressOffset.contains(TIME_SEPARATOR)) {
            // "12:" splits to ["12"] because trailing empty parts are dropped, so the one-part
            // case returns 12.
            String[] parts = progressOffset.split(TIME_SEPARATOR);
            if (parts.length == 1) {
                return Integer.parseInt(parts[0]);
            } else if (parts.length == 2) {
                return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            } else if (parts.length == 3) {
                // The seconds part may carry a fraction, which the cast truncates. For example,
                // "01:02:03.9" gives 3600 + 120 + 3 = 3723.
                return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Double.parseDouble(parts[2]);
            } else {
                return 0;
            }
        } else {
            // With no % or colon, the whole string is read as seconds. Non-numeric text throws
            // here, and convertProgressOffsetToSeconds catches it.
            return Integer.parseInt(progressOffset);
        }
    }

    /**
     * Replaces whatever parsing stored.
     */
    void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    /**
     * Returns 0 for a null or empty offset and for any exception while parsing. The offset is
     * trimmed first, so " 10% " with duration 40 gives 40*10/100 = 4.
     */
    int convertProgressOffsetToSeconds(int duration, String progressOffset) {
        int offset = 0;
        try {
            if (!TextUtils.isEmpty(progressOffset)) {
                offset = parseTimeOffset(duration, progressOffset.trim());
            }
        } catch (Exception e) {
            ElmeliaLogger.e(TAG, "Exception convertProgressOffsetToSeconds : "+e);
        }
        return offset;
    }

    List<Tracking> getTrackings() {
        return trackings;
    }

    /**
     * May return null when the first stored media URL is empty or no video/mp4 URL was found.
     */
    String getFirstMediaUrl() {
        return firstNonEmpty(mediaUrls);
    }

    void addMediaUrl(String url) {
        mediaUrls.add(url);
    }

    /**
     * The listener is assigned before parsing because parseVastAdTagUri reads it during parseVast.
     * Parse failures leave the constructor as XmlPullParserException, IOException or runtime
     * exceptions such as NumberFormatException.
     */
    MVDOVastXmlParser(WrapperListener listener, String vastXml) throws XmlPullParserException, IOException {
        wrapperListener = listener;
        parseVast(vastXml);
    }

    String getSkipOffset() {
        return skipOffset;
    }

}
