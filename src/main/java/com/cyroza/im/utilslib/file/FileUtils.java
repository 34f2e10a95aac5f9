/*
 * Path-based helpers for copying, recursive delete, reading extensions, checking GIF headers and
 * writing text lines. copyFile reports failure by throwing. deleteFile and isGifFileByFile return
 * a flag instead, and writeFile returns nothing, so callers choose accordingly. Text is written,
 * and header bytes are decoded, as UTF-8.
 */
package com.cyroza.im.utilslib.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 文件操作工具
 */
public class FileUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 复制文件；目标已存在且不允许覆盖时不复制
     */
    public static void copyFile(String srcPath, String destPath, boolean overwrite) throws IOException {
        // Directories and missing paths both fail here, because isFile is false for both.
        File src = new File(srcPath);
        if (!src.isFile()) {
            throw new IOException("source file not exists: " + srcPath);
        }
        File dest = new File(destPath);
        if (dest.exists()) {
            if (!overwrite) {
                return;
            }
            // The old target is deleted first, so if the copy then fails the target is gone rather
            // than left as it was.
            if (!dest.delete()) {
                throw new IOException("can not overwrite file: " + destPath);
            }
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The source is opened before the destination, so a source that cannot be opened throws
        // before any destination file is created.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The nested finally blocks close the output before the input, and the input is
                // still closed if opening the output fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 删除文件或整个目录
     *
     * @return 删除后不再存在时返回 true
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            // A path that does not exist counts as already deleted.
            return true;
        }
        deleteRecursively(file);
        // Success is judged by whether the path still exists, because deleteRecursively ignores
        // each delete result; a partly removed tree returns false.
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        // Children are removed first because File.delete fails on a non-empty directory; when
        // listFiles returns null, only the directory itself is tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 小写的文件扩展名（不含点），没有扩展名时返回 ""
     */
    public static String getFilePostfixString(String path) {
        return getFilePostfixString(path, "");
    }

    /**
     * 小写的文件扩展名（不含点），没有扩展名时返回 defaultPostfix
     */
    public static String getFilePostfixString(String path, String defaultPostfix) {
        if (TextUtils.isEmpty(path)) {
            return defaultPostfix;
        }
        // Only the last path segment is checked, so a dot in a parent directory name is not taken
        // as an extension.
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        // No dot, or a trailing dot, gives the default; a leading dot does not, so ".nomedia"
        // gives "nomedia" and "a/b.JPG" gives "jpg".
        if (index < 0 || index == name.length() - 1) {
            return defaultPostfix;
        }
        // Locale.US keeps lowercasing the same on every device locale.
        return name.substring(index + 1).toLowerCase(Locale.US);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 按文件头判断是否是 gif（"GIF87a" / "GIF89a"）
     */
    public static boolean isGifFileByFile(String path) {
        if (!isFileExists(path)) {
            return false;
        }
        // The loop keeps reading because one read may return fewer bytes than asked for.
        byte[] head = new byte[6];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int read = 0;
            while (read < head.length) {
                int len = in.read(head, read, head.length - read);
                if (len < 0) {
                    // A file shorter than six bytes cannot hold the signature.
                    return false;
                }
                read += len;
            }
            String tag = new String(head, UTF8);
            return "GIF87a".equals(tag) || "GIF89a".equals(tag);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 按扩展名判断是否是 gif
     */
    public static boolean isGifFileByFileType(String path) {
        // The extension is already lowercased, so "x.GIF" matches too.
        return "gif".equals(getFilePostfixString(path));
    }

    /**
     * 把文本作为一行写入文件
     *
     * @param append true 追加，false 覆盖
     */
    public static void writeFile(String path, String text, boolean append) {
        // A null text is skipped, but an empty string still writes a bare newline.
        if (TextUtils.isEmpty(path) || text == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // With append false the file is cut to zero length before writing.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), UTF8);
            writer.write(text);
            writer.write("\n");
        } catch (IOException e) {
            // Failures are only printed; the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
