/*
 * Reads a VAST XML video-ad response with a pull parser and builds a VideoAds holding one VideoAd
 * for each Ad element directly under the root, with the impressions, tracking events and icons
 * nested in it. The String overloads encode the text as UTF-8 bytes and pass them to the
 * InputStream overloads. While parsing, three locals carry state between events: the VideoAd being
 * filled, the LineIconInfo being filled, and whether the cursor is inside Extensions. Start tags
 * fill these, and matching end tags commit or reset them. A separate pass over an error response
 * reads ServerTime and returns it moved two days forward in a compact form.
 */
package com.jalvaren.sdk.logic.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvaren.sdk.model.video.ImpressionInfo;
import com.jalvaren.sdk.model.video.LineIconInfo;
import com.jalvaren.sdk.model.video.LineTrackingInfo;
import com.jalvaren.sdk.model.video.VideoAd;
import com.jalvaren.sdk.model.video.VideoAds;
import com.jalvaren.sdk.utils.LogPrinter;
import com.jalvaren.sdk.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 视频解析类
 */
final public class VideoParser {
    /**
     * 视频解析
     */
    public VideoAds parserXMLPULL(String responseString) {
        // Null or empty text returns null without parsing. The stream overload instead returns a
        // VideoAds with no ads added for a readable document that has no Ad.
        if (TextUtils.isEmpty(responseString)) {
            return null;
        }
        InputStream input = StringTOInputStream(responseString);
        return parserXMLPULL(input);
    }

    /**
     * Encodes with UTF-8 so the bytes match the encoding later given to setInput. UTF-8 is a
     * charset every Java platform must support, so the catch only guards the checked exception.
     */
    private InputStream StringTOInputStream(String responseString) {
        InputStream input = null;
        try {
            input = new ByteArrayInputStream(responseString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 返回视频广告解析结果
     */
    @SuppressWarnings("null")
    public VideoAds parserXMLPULL(InputStream inputStream) {
        Log.i("Appcoach", "parserXMLPULL: *************************************************");
        // Null is returned only for a null stream. IO and XML parse errors are printed and the
        // partly filled result is returned, keeping ads committed before the failure.
        VideoAds ads = null;
        if (inputStream != null) {
            ads = new VideoAds();
            // videoAd is the ad under construction from an Ad start tag to its end tag. Child tags
            // seen while it is null, such as ones outside any Ad, are not stored.
            VideoAd videoAd = null;
            // True between the Extensions start and end tags; it gates AppScore, EndCard and
            // TransactionId, so those names are ignored elsewhere.
            boolean isTrueExtensions = false;
            // iconInfo collects one Icon's attributes and resource children until the Icon end tag
            // hands it to the current ad.
            LineIconInfo iconInfo = null;
            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance()
                        .newPullParser();
                xmlPullParser.setInput(inputStream, "UTF-8");
                int event = xmlPullParser.getEventType();
                // Each pass handles one event and then advances with next(). Branches that call
                // nextText() leave the parser on that element's end tag, so next() steps past it
                // and the END_TAG case never sees those elements.
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // getDepth() counts the current element, so the root is 1, its
                            // children are 2 and their children are 3.
                            String tagName = xmlPullParser.getName();
                            // 验证是否为vast xml
                            if (1 == xmlPullParser.getDepth() && !tagName.equals("VAST")) {
                                ads.setAdError(true);
                                ads.setAdErrorMessage("No vast!");
                                return ads;
                            }

                            LogPrinter.i("Appcoach", "parserXMLPULL START_TAG:" + tagName + ",No:" + xmlPullParser.getDepth());

                            // An Error element directly under the root is treated as an error
                            // response and stops parsing. Ads already committed stay in the
                            // result, but an ad still being built is dropped.
                            if (tagName.equals("Error") && 2 == xmlPullParser.getDepth()) {
                                // vast is wrong!
                                ads.setAdError(true);
                                ads.setAdErrorMessage("vast is wrong!");
                                return ads;
                            }

                            // Starting an Ad clears the error flag. Its id is stored as read, and
                            // may be null when the attribute is absent.
                            if (tagName.equals("Ad") && 2 == xmlPullParser.getDepth()) {
                                videoAd = new VideoAd();
                                ads.setAdError(false);
                                videoAd.setAdSequence(StringUtil.stringConvertInt(xmlPullParser
                                        .getAttributeValue(null, "sequence")));
                                videoAd.setAdId(xmlPullParser.getAttributeValue(null, "id"));

                            } else if (tagName.equals("Wrapper") && 3 == xmlPullParser.getDepth()) {
                                // error ,not support wrapper
                                ads.setAdError(true);
                                // A Wrapper directly inside an Ad only sets the error flag;
                                // parsing continues and the ad is still committed at its end tag.
                                ads.setAdErrorMessage("not support wrapper!");
                            } else if (tagName.equals("AdSystem")) {
                                if (videoAd != null) {
                                    videoAd.setAdSystemVersion(xmlPullParser.getAttributeValue(
                                            null, "version"));

                                    LogPrinter.i("Appcoach", "parserXMLPULL version=" + xmlPullParser.getAttributeValue(
                                            null, "version"));

                                    // Attributes must be read before nextText(), because it moves
                                    // the parser to the end tag where they are no longer
                                    // available; every branch below keeps that order.
                                    String nextText = xmlPullParser.nextText();

                                    LogPrinter.i("Appcoach", "parserXMLPULL nextText=" + nextText);

                                    videoAd.setAdSystemName(nextText);
                                }
                            } else if (tagName.equals("AdTitle")) {
                                if (videoAd != null) {
                                    videoAd.setAdTitle(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("Description")) {
                                if (videoAd != null) {
                                    videoAd.setDescription(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("Impression")) {
                                // nextText() runs even when no ad is open, so the impression's
                                // text is consumed and then dropped when videoAd is null.
                                ImpressionInfo impressionInfo = new ImpressionInfo();
                                impressionInfo.setId(xmlPullParser.getAttributeValue(null, "id"));
                                String UrlnextText = xmlPullParser.nextText();
                                impressionInfo.setUrl(UrlnextText);
                                LogPrinter.i("Appcoach", "parserXMLPULL UrlnextText=" + UrlnextText);
                                if (videoAd != null) {
                                    videoAd.addImpression(impressionInfo);
                                }
                            } else if (tagName.equals("Creative")) {
                                // Creative attributes are stored directly on the ad, so with
                                // several Creative elements the last one's values remain.
                                if (videoAd != null) {
                                    videoAd.setCreativeId(xmlPullParser.getAttributeValue(null, "id"));
                                    videoAd.setCreativeApiFramework(xmlPullParser.getAttributeValue(
                                            null, "apiFramework"));
                                    videoAd.setCreativeAdID(xmlPullParser.getAttributeValue(null,
                                            "adID"));
                                    videoAd.setCreativeSequence(StringUtil
                                            .stringConvertInt(xmlPullParser.getAttributeValue(null,
                                                    "sequence")));

                                }
                            } else if (tagName.equals("Linear")) {
                                String skipoffsetStr = xmlPullParser
                                        .getAttributeValue(null, "skipoffset");
                                // A Linear without skipoffset leaves the ad's skip offset and
                                // percent flag unchanged.
                                if (videoAd != null && skipoffsetStr != null) {
                                    int percentTime = StringUtil.offsetFormat(skipoffsetStr, false);
                                    LogPrinter.i("Appcoach", "parserXMLPULL skipoffset offsetFormat=false,offsetValue=" + percentTime);
                                    videoAd.setSkipOffset(percentTime);
                                    videoAd.setOffsetPercentType(false);
                                }
                            } else if (tagName.equals("Duration")) {
                                // The Duration text is consumed even when no ad is open, and it is
                                // only stored when one is.
                                String durationStr = xmlPullParser.nextText();
                                if (videoAd != null && durationStr != null) {
                                    videoAd.setDuration(StringUtil.dateToMillionSeconds(durationStr));
                                }
                            } else if (tagName.equals("MediaFile")) {
                                // Every MediaFile overwrites the same video fields, so an ad
                                // listing a low-resolution file and then a high-resolution one
                                // keeps only the second file's attributes and URL.
                                if (videoAd != null) {
                                    videoAd.setVideoId(xmlPullParser.getAttributeValue(null, "id"));
                                    videoAd.setVideoApiFramework(xmlPullParser.getAttributeValue(
                                            null, "apiFramework"));
                                    videoAd.setVideoHeight(StringUtil
                                            .stringConvertInt(xmlPullParser.getAttributeValue(null,
                                                    "height")));
                                    videoAd.setVideoWidth(StringUtil
                                            .stringConvertInt(xmlPullParser.getAttributeValue(null,
                                                    "width")));
                                    videoAd.setVideoType(xmlPullParser.getAttributeValue(null,
                                            "type"));
                                    videoAd.setVideoDelivery(xmlPullParser.getAttributeValue(null,
                                            "delivery"));
                                    videoAd.setVideoUrl(xmlPullParser.nextText());
                                }

                            } else if (tagName.equals("Tracking")) {
                                // Each Tracking element is appended as its own entry, so events
                                // such as start and complete accumulate instead of replacing each
                                // other.
                                LineTrackingInfo lineTrackingInfo = new LineTrackingInfo();
                                lineTrackingInfo.setEvent(xmlPullParser.getAttributeValue(null,
                                        "event"));
                                String TRACKING = xmlPullParser.nextText();
                                LogPrinter.i("Appcoach", "parserXMLPULL TRACKING=" + TRACKING);
                                lineTrackingInfo.setUrl(TRACKING);
                                if (videoAd != null) {
                                    videoAd.addLineTracking(lineTrackingInfo);
                                }
                            } else if (tagName.equals("ClickThrough")) {
                                // ClickThrough, ClickTracking and CustomClick each keep one id and
                                // URL per ad, so a repeated element replaces the earlier value.
                                if (videoAd != null) {
                                    videoAd.setVideoClickThroughId(xmlPullParser.getAttributeValue(
                                            null, "id"));
                                    videoAd.setVideoClickThroughUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("ClickTracking")) {
                                if (videoAd != null) {
                                    videoAd.setVideoClickTrackingId(xmlPullParser
                                            .getAttributeValue(null, "id"));
                                    videoAd.setVideoClickTrackingUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("CustomClick")) {
                                if (videoAd != null) {
                                    videoAd.setVideoCustomClickId(xmlPullParser.getAttributeValue(
                                            null, "id"));
                                    videoAd.setVideoCustomClickUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("Icon")) {
                                // The icon is built even outside an ad, but it reaches an ad only
                                // at the Icon end tag. Numeric attributes go through
                                // StringUtil.stringConvertInt, and text attributes are kept as
                                // read, possibly null.
                                iconInfo = new LineIconInfo();
                                iconInfo.setWidth(StringUtil.stringConvertInt(xmlPullParser.getAttributeValue(null, "width")));
                                iconInfo.setHeight(StringUtil.stringConvertInt(xmlPullParser.getAttributeValue(null, "height")));
                                iconInfo.setXPosition(StringUtil.stringConvertInt(xmlPullParser.getAttributeValue(null, "xPosition")));
                                iconInfo.setYPosition(StringUtil.stringConvertInt(xmlPullParser.getAttributeValue(null, "yPosition")));
                                iconInfo.setProgram(xmlPullParser.getAttributeValue(null, "program"));
                                iconInfo.setOffset(xmlPullParser.getAttributeValue(null, "offset"));
                            } else if (tagName.equals("StaticResource")) {
                                // Resource tags count only inside an open Icon and are skipped
                                // elsewhere. All three kinds share one URL field and record their
                                // kind in resourceType, so the last resource element in an icon
                                // sets both.
                                if (iconInfo != null) {
                                    iconInfo.setResourceType("StaticResource");
                                    iconInfo.setResourceCreativeType(xmlPullParser.getAttributeValue(null, "creativeType"));
                                    iconInfo.setResourceUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("IFrameResource")) {
                                if (iconInfo != null) {
                                    iconInfo.setResourceType("IFrameResource");
                                    iconInfo.setResourceUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("HTMLResource")) {
                                if (iconInfo != null) {
                                    iconInfo.setResourceType("HTMLResource");
                                    iconInfo.setResourceUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("IconClickThrough")) {
                                if (iconInfo != null) {
                                    iconInfo.setClickThroughUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("IconClickTracking")) {
                                if (iconInfo != null) {
                                    iconInfo.setClickTrackingId(xmlPullParser.getAttributeValue(null, "id"));
                                    iconInfo.setClickTrackingUrl(xmlPullParser.nextText());
                                }
                            } else if (tagName.equals("Extensions")) {
                                // Extensions only sets the flag; its children are matched by name
                                // below while the flag is on.
                                isTrueExtensions = true;
                            } else if (tagName.equals("AppScore")) {
                                if (videoAd != null) {
                                    if (isTrueExtensions) {
                                        String AppScore = xmlPullParser.nextText();
                                        videoAd.setAppScore(StringUtil.stringConvertFloat(AppScore));
                                    }
                                }
                            } else if (tagName.equals("EndCard")) {
                                if (videoAd != null) {
                                    if (isTrueExtensions) {
                                        String EndCard = xmlPullParser.nextText();
                                        // Only "true" or "false", in any letter case, change the
                                        // flag; other text such as "1" leaves endCard at its
                                        // previous value.
                                        if (EndCard.equalsIgnoreCase("true")) {
                                            videoAd.setEndCard(true);
                                        }
                                        if (EndCard.equalsIgnoreCase("false")) {
                                            videoAd.setEndCard(false);
                                        }
                                    }
                                }
                            } else if (tagName.equals("TransactionId")) {
                                if (videoAd != null) {
                                    if (isTrueExtensions) {
                                        videoAd.setTransactionId(xmlPullParser.nextText());
                                    }
                                }
                            } else if (tagName.equals("IconViewTracking")) {
                                // Stored on the current icon, so it takes effect only inside an
                                // Icon element.
                                if (iconInfo != null) {
                                    String iconVieweTracking = xmlPullParser.nextText();
                                    LogPrinter.i("Appcoach", "------icon_view_tracking "+iconVieweTracking);

                                    iconInfo.setIconVieweTracking(iconVieweTracking);
                                }

                            } else if ("RedirectedTo".equals(tagName)) {
                                // Unlike the extension fields above, RedirectedTo is read anywhere
                                // inside an open ad, with or without Extensions.
                                if (videoAd != null) {
                                    String redirectedTo = xmlPullParser.nextText();
                                    LogPrinter.i("Appcoach", "------ad_redirectedto "+redirectedTo);

                                    videoAd.setRedirectedTo(redirectedTo);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String endTag = xmlPullParser.getName();

                            LogPrinter.i("Appcoach", "parserXMLPULL END_TAG:" + endTag + ",No:" + xmlPullParser.getDepth());

                            // The end tag at depth 2 commits the finished ad and clears videoAd,
                            // so tags between ads are not attached to it.
                            if (endTag.equals("Ad") && 2 == xmlPullParser.getDepth()) {
                                if (ads != null) {
                                    ads.addVideoAd(videoAd);
                                }
                                videoAd = null;
                            } else if (endTag.equals("Icon")) {
                                if (videoAd != null) {
                                    videoAd.addLineIcon(iconInfo);
                                }
                                iconInfo = null;
                            } else if (endTag.equals("Extensions")) {
                                // Turning the flag off makes later AppScore, EndCard or
                                // TransactionId tags outside Extensions ignored.
                                isTrueExtensions = false;
                            }
                            break;
                        default:
                            break;
                    }
                    event = xmlPullParser.next();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return ads;
    }

    /**
     * 解析失败时xml的解析
     */
    public static String parserFailureXML(InputStream inputStream) {
        // Scans the whole document and keeps the value from the last ServerTime element, converted
        // by dateFormat. Without a ServerTime the result is null, and a parse error keeps whatever
        // value was found before it.
        String resultStr = null;
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        if (tag.equals("Code")) {
                        }
                        if (tag.equals("ServerTime")) {
                            resultStr = xmlPullParser.nextText();
                            resultStr = dateFormat(resultStr);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xmlPullParser.getName();
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Expects text like yyyy-MM-ddTHH:mm:ssZ. The T becomes a space and Z is removed so the
     * pattern can parse it in the default time zone. Two days are then added and the result is
     * written as yyyyMMdd, T, HHmmss and a literal Z. For example, a time on the 30th of a 31-day
     * month moves to the 1st of the next month with the clock time unchanged.
     */
    private static String dateFormat(String expireTime) {
        String fDate = null;
        if (expireTime != null && !expireTime.equals("")) {
            String nTime = expireTime.replace("T", " ").replace("Z", "");
            try {
                SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // parse(String) ignores text after the seconds, such as fractional seconds. A
                // ParseException is printed and leaves fDate null.
                Date d = sdfo.parse(nTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                // Calendar.add carries over month and year boundaries, so adding two days near the
                // end of a year moves into the next year.
                calendar.add(Calendar.DATE, 2);

                Date nd = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String rDate = sdf.format(nd);


                SimpleDateFormat tsdf = new SimpleDateFormat("HHmmss");
                String rTime = tsdf.format(nd);
                // Date and time are formatted separately and joined with T. The Z is appended as
                // literal text; the values stay in the default time zone and are not converted.
                fDate = rDate + "T" + rTime + "Z";

            } catch (ParseException e) {
                e.printStackTrace();
            }
            LogPrinter.i("Appcoach", "getExpires fDate=" + fDate);

        }
        return fDate;
    }

    // 解析失败时xml的解析
    public String parserFailureXML(String responseString) {
        // Empty text returns null before any stream is built; otherwise the same UTF-8 conversion
        // as parserXMLPULL is used.
        if (TextUtils.isEmpty(responseString)) {
            return null;
        }
        InputStream input = StringTOInputStream(responseString);
        return parserFailureXML(input);
    }

}
