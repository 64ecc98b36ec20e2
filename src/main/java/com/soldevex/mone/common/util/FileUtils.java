package com.soldevex.mone.common.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage: downloaded images go to mone, shared snapshots to mone/share.
 */
public class FileUtils {

    public static String getImageDir() {
        return Environment.getExternalStorageDirectory() + "/mone";
    }

    public static String getShareDir() {
        return getImageDir() + "/share";
    }

    // Creates both folders if missing; the image folder is the share folder's parent.
    public static void ensureDirectories() {
        new File(getShareDir()).mkdirs();
    }
}
