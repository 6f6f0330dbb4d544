/*
 * Collects shared values of the ad SDK: the Google advertising ID, permission request codes,
 * Intent extra keys, and numeric codes for video show modes and end-card layouts. Only
 * googleAdvertisingId is mutable; AppcoachSDK fills it in from a background thread.
 */
package com.jalvaren.sdk;

/**
 * 用于配置Appcoach SDK 内部的一些参数和文件等
 */
public final class AppcoachConstants {

    /**
     * 视频广告请求的时候需要上传当前设备的GoogleAdvertising ID
     */
    public static String googleAdvertisingId = null;

    /**
     * 权限请求的触发
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1; //权限请求 写请求
    /**
     * The codes must differ from each other so a permission result can be matched to its request;
     * 17 is the sum of 1 and 16.
     */
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 16;  //权限请求 读请求
    public static final int WRITE_AND_READ_STORAGE_REQUEST_CODE = 17;  //权限请求 读写请求

    /**
     * Intent传值的参数
     */
    public static final String EXTRA_SLOT_ID = "slotId";
    /**
     * The receiving side must read each extra with the same key string, so renaming one constant
     * on only one side breaks the hand-off.
     */
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_INSTALL_BUTTON_TEXT = "button_txt";
    public static final String EXTRA_TITLE_TEXT = "title_txt";
    public static final String EXTRA_BACKGROUND_COLOR = "background_color";
    public static final String EXTRA_TEXT_SIZE = "text_size";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IS_SHOW_DOWNLOADLINE = "is_show_downloadline";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_REWARDED = "rewarded";
    public static final String EXTRA_VIDEO_ADS = "video_ads";
    public static final String EXTRA_AUTO_JUMP = "auto_jump";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_ENDCARD_DIRECTION = "endcard_direction";

    /**
     * 开屏广告的展示的模式
     */
    public static final String EXTRA_VIDEO_SHOW_TYPE = "show_type";
    /**
     * Values stored under the show_type extra: 10 is full screen, 11 fits the video with bands
     * left above and below, and 12 keeps the video's own size.
     */
    public static final int SHOW_VIDEO_FULL = 10;  //全屏展示
    public static final int SHOW_VIDEO_MOST = 11;  //上下有一些地方没有展示--根据视频自身大小
    public static final int SHOW_VIDEO_ITSELF_SIZE = 12; //视频原大小

    /**
     * 插屏的广告的样式
     */
    public static final int ENDCARD_LAYOUT_BOTTOM = 1;
    /**
     * The two end-card layouts are told apart only by value, so any new layout needs an unused
     * number.
     */
    public static final int ENDCARD_LAYOUT_HALF_CENTER = 2;
    public static final String EXTRA_ENDCARD_INSTALL_TEXT = "endcard_install_text";

    /**
     * 插见广告的多个广告合并是否开启
     */
    public static final String EXTRA_COMBINE_MODE = "combine_mode";

    /**
     * 开屏广告的倒计时是否关闭
     */
    public static final String STRAT_CARD_VISIBILITY = "strat_card_visibility";

}
