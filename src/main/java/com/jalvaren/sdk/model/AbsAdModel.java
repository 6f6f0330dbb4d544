package com.jalvaren.sdk.model;

import java.io.Serializable;

/**
 * 广告数据的基类
 * <p/>
 * Serializable, because ad models travel in Intents (e.g. VideoAds to VideoPlayerActivity).
 */
public abstract class AbsAdModel implements Serializable {

    private static final long serialVersionUID = 3620771530871624352L;

    /**
     * 服务器返回的原始数据（json 或 vast xml），用于写入本地缓存
     */
    public String originalData;
}
