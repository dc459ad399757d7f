package com.dalvolor.utils;

import java.io.File;

public class FileUtils {
    /**
     * The bytes free for this app on the file system holding path; 0 when path does not exist.
     */
    public static long getAvailableSizes(String path) {
        return new File(path).getUsableSpace();
    }
}
