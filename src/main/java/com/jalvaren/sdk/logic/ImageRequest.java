/*
 * Image-ad request that carries the screen orientation and parses the server's JSON reply into an
 * ImageAds model.
 */
package com.jalvaren.sdk.logic;

import com.jalvaren.sdk.IAdResponseCallback;
import com.jalvaren.sdk.logic.parser.ImageAdParser;
import com.jalvaren.sdk.model.image.ImageAds;

public class ImageRequest extends Request{

    public int orientation;

    public ImageRequest() {

    }

    @Override
    public Response parseResponse(String originalData) {
        // The raw reply is kept on the model. A Response is always returned, and its null model is
        // what ImageAdEngine reports as error -2.
        ImageAds imageAds = ImageAdParser.parserImageAdFromJson(originalData);
        if(imageAds != null){
            imageAds.originalData = originalData;
        }
        Response response = new Response();
        response.model = imageAds;
        return response;
    }

    /**
     * Only identity, count, orientation and callback are set here; url, header, data and method
     * stay unset until ImageAdEngine.loadAd fills them.
     */
    public static ImageRequest buildInstance(String token, String siteid, int slotId, int adCount,int orientation, IAdResponseCallback responseCallback){
        ImageRequest imageRequest = new ImageRequest();
        imageRequest.token = token;
        imageRequest.siteid = siteid;
        imageRequest.number = adCount;
        imageRequest.slotId = slotId;
        imageRequest.orientation = orientation;
        imageRequest.responseCallback = responseCallback;
        return imageRequest;
    }
}
