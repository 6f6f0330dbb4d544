/*
 * Holds the SDK's version settings and the layout of its on-disk cache below the external storage
 * root. Every directory getter goes through makeDirs, so asking for a path also creates that
 * directory. The two data-file getters create the root before building their file path.
 */
package com.jalvaren.sdk.utils;

import android.os.Environment;

import java.io.File;

/**
 * SDK 内部常量：版本和缓存目录
 */
public final class Constants {

    /**
     * SDK 的版本，按发布的先后排序；调用方比较 ordinal
     */
    public enum VERSION_CODE {
        STANDARD, // 通用版本
        MOJI      // 定制版本：视频墙在对话框中播放，不发送播放状态广播
    }

    /**
     * 当前编译的版本
     */
    public static final VERSION_CODE VERSION = VERSION_CODE.STANDARD;

    private Constants() {
    }

    /**
     * 缓存文件与目录。目录在返回前创建。
     */
    public static final class FileCacheContants {

        /**
         * SDK 自己的目录，位于外部存储的根下
         */
        private static final String ROOT_DIR_NAME = "jalvaren_sdk";
        /**
         * Names of the three subdirectories and the two data files that sit below the root
         * directory.
         */
        private static final String IMAGE_DIR_NAME = "image";
        private static final String VIDEO_DIR_NAME = "video";
        private static final String OFFER_QUALITY_DIR_NAME = "offer_quality";
        private static final String IMAGE_DATA_FILE_NAME = "image_ad_data.json";
        private static final String VIDEO_DATA_FILE_NAME = "video_ad_data.xml";

        private FileCacheContants() {
        }

        /**
         * Creates the root if it is missing, and runs on every call. Every other getter here
         * starts from this path, so each of them can rely on the root existing.
         */
        public static String getRootCacheDirPath() {
            return makeDirs(new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME));
        }

        /**
         * 图片缓存目录（ImageCache 的 .ac 文件与图片广告的 .cache 数据）
         */
        public static String getImageCacheDirPath() {
            // Two makeDirs calls run: one for the root inside getRootCacheDirPath, then one for
            // the image directory itself.
            return makeDirs(new File(getRootCacheDirPath(), IMAGE_DIR_NAME));
        }

        /**
         * 视频缓存目录（下载的视频与各广告位的 vast 数据）
         */
        public static String getVideoCacheDirPath() {
            return makeDirs(new File(getRootCacheDirPath(), VIDEO_DIR_NAME));
        }

        public static String getOfferQualityCacheDirPath() {
            return makeDirs(new File(getRootCacheDirPath(), OFFER_QUALITY_DIR_NAME));
        }

        /**
         * 图片广告接口返回数据的缓存文件（json），父目录已存在
         */
        public static String getImageDataCacheFilePath() {
            // The json file sits directly in the root, not in the image directory. Only the root
            // is created; the file itself is left to whoever writes it.
            return new File(getRootCacheDirPath(), IMAGE_DATA_FILE_NAME).getAbsolutePath();
        }

        /**
         * 视频广告接口返回数据的缓存文件（vast xml），父目录已存在
         */
        public static String getVideoDataCacheFilePath() {
            return new File(getRootCacheDirPath(), VIDEO_DATA_FILE_NAME).getAbsolutePath();
        }

        /**
         * mkdirs fails quietly (e.g. no storage permission); the path is returned either way and
         * the later file access reports the failure.
         */
        private static String makeDirs(File dir) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
    }
}
