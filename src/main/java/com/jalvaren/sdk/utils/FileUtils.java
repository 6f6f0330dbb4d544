/*
 * Reads and writes whole cache files as UTF-8 text and builds the names of video cache files. Both
 * path builders place the file in the video cache directory from Constants.FileCacheContants,
 * which creates that directory before the path is returned.
 */
package com.jalvaren.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存文件的读写和命名
 */
public final class FileUtils {

    private static final String CHARSET = "UTF-8";

    private FileUtils() {
    }

    /**
     * 把字符串以 UTF-8 写入文件（覆盖），父目录不存在时创建。写失败（如没有存储权限）时只打印异常。
     *
     * @param path    文件路径
     * @param data    内容，null 时不写
     * @param context 调用方的上下文
     */
    public static void writeDataToFile(String path, String data, Context context) {
        // An empty string is still written and leaves an empty file. Only a null value or an empty
        // path skips the write.
        if (TextUtils.isEmpty(path) || data == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old cached content is replaced
            // rather than appended to.
            out = new FileOutputStream(file);
            out.write(data.getBytes(CHARSET));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 以 UTF-8 读出整个文件
     *
     * @return 文件内容；文件不存在或读取失败时为 null
     */
    public static String readDataFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so either case gives null
        // without opening a stream.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until the end of the stream. A 10000-byte file takes reads
            // of 4096, 4096 and 1808 bytes, and then read returns -1.
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            // All bytes are decoded in one pass, so a multi-byte character split across two chunks
            // still decodes correctly.
            return buffer.toString(CHARSET);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 某个广告位缓存的 vast 数据文件。文件名带上应用包名，
     * 因为外部存储的 SDK 目录可能被使用同一 SDK 的其他应用共用。
     *
     * @param context 上下文
     * @param slotId  广告位 id
     * @return 文件路径（目录已存在）
     */
    public static String getVideoAdDataCachePath(Context context, int slotId) {
        String packageName = context != null ? context.getPackageName() : null;
        // With package name pkg and slot 7 the name is vast_pkg_7.xml. With no context or no
        // package name it is vast_7.xml.
        StringBuilder name = new StringBuilder("vast_");
        if (!TextUtils.isEmpty(packageName)) {
            name.append(packageName).append('_');
        }
        name.append(slotId).append(".xml");
        return new File(Constants.FileCacheContants.getVideoCacheDirPath(), name.toString()).getAbsolutePath();
    }

    /**
     * 视频下载后的保存路径：视频缓存目录下，以 url 的 md5 命名，后缀 .mp4，同一 url 总是得到同一路径。
     * 路径不会以 .ac 结尾：".ac" 是下载中的临时文件的后缀，完成后才去掉。
     *
     * @param context 上下文
     * @param url     视频地址
     * @return 文件路径（目录已存在）
     */
    public static String getVideoFileCachePath(Context context, String url) {
        // A null url is hashed as the empty string, so every null url maps to one shared path.
        String name = Md5Crypt.getMd5Str32(url == null ? "" : url) + ".mp4";
        return new File(Constants.FileCacheContants.getVideoCacheDirPath(), name).getAbsolutePath();
    }
}
