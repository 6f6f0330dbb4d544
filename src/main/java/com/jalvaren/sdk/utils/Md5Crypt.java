/*
 * Hashes a string with MD5 and formats the 16-byte digest as 32 lowercase hex characters.
 */
package com.jalvaren.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Crypt {
    /**
     * 生成32位md5码
     *
     * @param string 需要加密的字符串
     */
    public static String getMd5Str32(String string) {
        // Returned empty when the MD5 algorithm is unavailable.
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is encoded with the platform default charset before hashing.
            md.update(string.getBytes());
            byte hashByte[] = md.digest();

            StringBuffer str = new StringBuffer("");
            int byteLength = hashByte.length;
            for (int offset = 0; offset < byteLength; offset++) {
                // Turns the signed byte into 0..255 and then zero-pads it: -1 becomes 255, written
                // "ff", and 10 becomes "0a".
                int i = hashByte[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    str.append("0");
                }
                str.append(Integer.toHexString(i));
            }
            resultString = str.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return resultString;
    }
}
