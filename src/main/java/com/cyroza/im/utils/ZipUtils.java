/*
 * Writes a list of files and directories into one zip archive, creating the archive's parent
 * directory first. Each top-level item becomes an entry at the archive root. Directories are
 * walked recursively, each level adding its name plus "/" to the entry path, so file b.txt inside
 * directory a becomes entry "a/b.txt". Empty or unlistable directories are stored as a lone
 * "name/" entry.
 */
package com.cyroza.im.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtils {

    /**
     * 把多个文件（目录则连同其内容）压缩到一个 zip 文件
     *
     * @param files   要压缩的文件
     * @param zipFile 生成的 zip 文件
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                zipFile(file, "", zos);
            }
        } finally {
            // Closing finishes the archive and the FileOutputStream under it, even when adding
            // some file threw.
            zos.close();
        }
    }

    /**
     * rootPath is the entry prefix built so far: "" at the top, ending in "/" below it.
     */
    private static void zipFile(File file, String rootPath, ZipOutputStream zos) throws IOException {
        String entryName = rootPath + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                zos.putNextEntry(new ZipEntry(entryName + "/"));
                zos.closeEntry();
                return;
            }
            for (File child : children) {
                zipFile(child, entryName + "/", zos);
            }
            return;
        }
        // The file is opened before putNextEntry, so a file that cannot be opened throws before
        // any entry is written for it.
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            zos.putNextEntry(new ZipEntry(entryName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        } finally {
            in.close();
        }
    }
}
