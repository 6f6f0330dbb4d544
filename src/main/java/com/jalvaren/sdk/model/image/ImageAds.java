/*
 * Collects image ads under one adId and skips null entries, so getAdCount counts only real ads.
 */
package com.jalvaren.sdk.model.image;

import com.jalvaren.sdk.model.AbsAdModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageAds extends AbsAdModel implements Serializable
{
	private static final long serialVersionUID = 5077658071176332779L;
	
	private ArrayList<ImageAd> imageAds = new ArrayList<ImageAd>();
    public String adId;

    public void addImageAd(ImageAd ad){
        if(ad != null){
           this.imageAds.add(ad);
        }
    }

    public ArrayList<ImageAd> getImageAdList(){
        // Returns the live list, so changes made by callers alter this object and bypass the null
        // check.
        return this.imageAds;
    }

    public int getAdCount(){
        return imageAds.size();
    }

}
