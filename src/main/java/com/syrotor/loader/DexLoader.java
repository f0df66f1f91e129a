/*
 * Provides one process-wide class loader for the AppRight dex archive kept in the app's private
 * dex directory. On the first loadClass the archive is copied from the bundled asset, unless it
 * already exists and its version marker file holds the expected version string. The marker is
 * rewritten after each copy. Later calls skip all of this and load from the cached loader.
 */
package com.syrotor.loader;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class DexLoader {

    private static ClassLoader classLoader;
    private static final Object lock = new Object();

    public static Class loadClass(Context context, String className) throws IOException, ClassNotFoundException {
        if (classLoader == null) {
            synchronized (lock) {
                // The second check under the lock keeps two first callers from extracting the
                // archive and building the loader twice.
                if (classLoader == null) {
                    // Version 2.3.2.2
                    File dexInternalStoragePath = new File(context.getDir("dex", Context.MODE_PRIVATE), "AppRight.zip");
                    // readVersion returns an empty string when the marker is missing, empty or
                    // unreadable, which forces a fresh copy.
                    if (!(dexInternalStoragePath.exists() && readVersion(context, "AppRight.zip").equals("2.3.2.2"))) {
                        extractDex(context, dexInternalStoragePath);
                        // The marker is written only after a full copy, so a copy cut short leaves
                        // no matching marker and is redone next time. A failed marker write is
                        // ignored and likewise causes a recopy.
                        File versionFile = getVersionFile(context, "AppRight.zip");
                        if (versionFile.exists()) {
                            versionFile.delete();
                        }
                        try {
                            Writer writer = new FileWriter(versionFile);
                            try {
                                writer.write("2.3.2.2");
                            } finally {
                                writer.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                    // Optimized output goes to a separate private outdex directory, and native
                    // libraries resolve from the app's own native library directory.
                    classLoader = new DexClassLoader(dexInternalStoragePath.getAbsolutePath(),
                            context.getDir("outdex", Context.MODE_PRIVATE).getAbsolutePath(),
                            context.getApplicationInfo().nativeLibraryDir,
                            new ParentClassLoader((byte) 0));
                }
            }
        }
        return classLoader.loadClass(className);
    }


    private static void extractDex(Context context, File dexInternalStoragePath) throws IOException {
        InputStream dexFileInputStream = new BufferedInputStream(context.getAssets().open("AppRight.z_"));
        OutputStream dexWriter = new BufferedOutputStream(new FileOutputStream(dexInternalStoragePath));
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8192-byte chunks until read returns no bytes; FileOutputStream truncates any
        // earlier copy first.
        while ((len = dexFileInputStream.read(buf, 0, 8192)) > 0) {
            dexWriter.write(buf, 0, len);
        }
        dexWriter.close();
        dexFileInputStream.close();
    }

    private static File getVersionFile(Context context, String dexName) {
        // A dexName of AppRight.zip gives dex_version_AppRight.zip in the files directory.
        return new File(context.getFilesDir(), "dex_version_" + dexName);
    }

    private static String readVersion(Context context, String dexName) {
        File file = getVersionFile(context, dexName);
        String version = "";
        if (file.exists()) {
            try {
                Scanner scanner = new Scanner(file);
                try {
                    // Only the first line is read. An empty file throws NoSuchElementException and
                    // leaves the empty default.
                    version = scanner.nextLine();
                    scanner.close();
                } catch (Throwable th) {
                    scanner.close();
                    throw th;
                }
            } catch (IOException ignored) {
            } catch (NoSuchElementException ignored) {
            }
        }
        return version;
    }
}
