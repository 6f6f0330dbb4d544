/*
 * Mutable holder passed between the engines and HttpUtil, holding the target, headers, body list,
 * method code, callbacks and ad identity.
 */
package com.jalvaren.sdk.logic;

import com.jalvaren.sdk.IAdResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class Request {
    public boolean cancel;
    public String siteid;
    public String token;
    public int slotId;
    public int number;
    public String url;
    public HashMap<String, String> header;
    public ArrayList<String> data;
    /**
     * Used by ImageAdEngine for ad results; listener is what OfferQualityManager sets for its
     * upload.
     */
    public IAdResponseCallback responseCallback;
    public HttpUtil.Callback listener;
    public int method; // HTTP Request method

    /**
     * The base version parses nothing; ImageRequest overrides it to build its model.
     */
    public Response parseResponse(String originalData){
        return null;
    }
}
