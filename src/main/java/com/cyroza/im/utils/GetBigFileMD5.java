/*
 * Streams a file through MD5 in 8 KB chunks, so memory use stays the same for any file size. The
 * 16-byte digest is then written out as 32 lowercase hex characters. Read or algorithm failures
 * are logged and turned into null, and the stream is closed on every path.
 */
package com.cyroza.im.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 分块读取计算大文件的 MD5（小写十六进制），用作附件 id 和文件服务器的 hash_value
 */
public class GetBigFileMD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @return 文件的 MD5；文件不可读时返回 null
     */
    public static String getMD5(File file) {
        // Directories and missing paths return null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // Each byte gives two chars, high nibble first; the & 0x0f drops sign extension,
                // so byte 0xA3 (-93) gives "a3".
                out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(out);
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e("getMD5 error", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
