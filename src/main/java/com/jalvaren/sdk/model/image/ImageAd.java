/*
 * Carries the data of one image ad as public, freely writable fields, with numeric fields starting
 * at 0 and reported starting at false. The fixed serialVersionUID keeps serialized copies readable
 * as long as the field layout stays compatible.
 */
package com.jalvaren.sdk.model.image;

import com.jalvaren.sdk.model.AbsAdModel;

import java.io.Serializable;

public class ImageAd extends AbsAdModel implements Serializable
{
	private static final long serialVersionUID = 6092705320390580828L;

	public String tid;
    public String imageUrl;
    public String clickUrl;
    public int actionType;
    public String description;
    public float price;
    public String name;
    public String packageName;
    public String iconUrl;
    public float rating;
    public String impTrackingUrl;
    public String trackingUrl;
    public int slotid;
    public String perform;

    public int width;
    public int height;

    public boolean reported;

    public String videoClickUrl;

}
