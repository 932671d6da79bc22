/*
 * Measures and empties a cache directory tree. getFolderSize sums file lengths recursively,
 * getFormatSize turns that byte count into a two-decimal label, and cleanCustomCache deletes
 * everything beneath the given path.
 */
package com.renlelia.daikuanapp.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class DataCleanManager {

    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    private static void deleteFilesByDirectory(File directory) {
        // Each child is emptied before delete is called on it, because a non-empty directory can't
        // be removed. The top directory itself is kept.
        if (directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                deleteFilesByDirectory(item);
                item.delete();
            }
        }
    }

    public static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File item : fileList) {
                size += item.isDirectory() ? getFolderSize(item) : item.length();
            }
        }
        return size;
    }

    public static String getFormatSize(double size) {
        // Below 1024 the raw double is concatenated, so 512 bytes gives "512.0Byte".
        if (size < 1024) {
            return size + "Byte";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // The index starts at -1, so the first division lands on KB. Division stops at TB. For
        // 3145728 bytes: 3072 KB, then 3 MB, which prints as 3.00MB.
        int i = -1;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
