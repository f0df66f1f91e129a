// Stand-in for Global of the Radaee PDF reader SDK, which is not served (see Document).
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {

    /**
     * The folder for the documents' cache files.
     */
    public static String tmp_path;

    public static void Init(Context context) {
        File folder = new File(context.getCacheDir(), "rdtmp");
        folder.mkdirs();
        tmp_path = folder.getAbsolutePath();
    }

    public static void RemoveTmp() {
        File[] files = tmp_path == null ? null : new File(tmp_path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
