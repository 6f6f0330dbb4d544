/*
 * Turns a JSON response into an ImageAds holding one ImageAd for each entry of the "ad" array
 * inside the top-level "ads" object. An empty input, a missing "ad" array or any JSON error gives
 * null instead of a partial result, because ads is assigned only after the loop finishes.
 */
package com.jalvaren.sdk.logic.parser;

import android.text.TextUtils;

import com.jalvaren.sdk.model.image.ImageAd;
import com.jalvaren.sdk.model.image.ImageAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class ImageAdParser {

    private static final String TAG = "ImageParser";

    /**
     * Required fields such as tid, width, price and tracking_url throw JSONException when absent,
     * which discards the whole list. actionType, description and icon_url are optional and keep
     * the ImageAd's defaults when missing.
     */
    public static ImageAds parserImageAdFromJson(String jsString) {
        ImageAds ads = null;
        if (!TextUtils.isEmpty(jsString)) {
            try {
                JSONObject jo = new JSONObject(jsString);
                JSONObject data = jo.getJSONObject("ads");
                ImageAds imageAds = new ImageAds();
                imageAds.adId = data.getString("id");
                // isNull is true both when "ad" is absent and when it holds JSON null, and either
                // way null is returned even though adId was read. An empty array still gives a
                // non-null ImageAds with no ads.
                if (!data.isNull("ad")) {
                    JSONArray arr = data.getJSONArray("ad");
                    int len = arr.length();

                    for (int i = 0; i < len; i++) {
                        JSONObject ad = arr.getJSONObject(i);
                        ImageAd imageAd = new ImageAd();
                        imageAd.tid = ad.getString("tid");
                        imageAd.width = ad.getInt("width");
                        imageAd.height = ad.getInt("height");
                        imageAd.slotid = ad.getInt("slotid");
                        imageAd.packageName = ad.getString("pkgName");
                        // The price is read as a double and narrowed to float.
                        imageAd.price = (float) ad.getDouble("price");
                        imageAd.name = ad.getString("name");
                        imageAd.perform = ad.getString("platform");
                        imageAd.clickUrl = ad.getString("click_url");
                        imageAd.imageUrl = ad.getString("image_url");
                        if (ad.has("actionType")) {
                            imageAd.actionType = ad.getInt("actionType");
                        }
                        if (ad.has("description")) {
                            imageAd.description = ad.getString("description");
                        }
                        if (ad.has("icon_url")) {
                            imageAd.iconUrl = ad.getString("icon_url");
                        }
                        imageAd.trackingUrl = ad.getString("tracking_url");
                        imageAds.addImageAd(imageAd);
                    }
                    ads = imageAds;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ads;
    }

}
