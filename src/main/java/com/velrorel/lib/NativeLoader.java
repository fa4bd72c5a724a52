package com.velrorel.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library, falling back to unpacking it from the apk
 * into the app's private lib directory when System.loadLibrary() fails.
 */
public class NativeLoader {

    private static final String LIB_DIR = "lib";
    private static final int COPY_BUFFER_SIZE = 4096;
    private static final int MAX_TRIES = 5;

    private NativeLoader() {}

    public static void load(final Context context, final String libraryName) {
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }

        if (TextUtils.isEmpty(libraryName)) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }

        // Tries the default library path first. The private copy is touched only after an
        // UnsatisfiedLinkError.
        try {
            // Load directly from the default library path on devices which support it.
            System.loadLibrary(libraryName);
        } catch (final UnsatisfiedLinkError e) {
            // Load from non default library path on legacy devices.
            final File workaroundLibFile = getWorkaroundLibFile(context, libraryName);
            // An existing unpacked copy is reused unless it is older than the apk, so an updated
            // apk's library is unpacked again.
            if (!workaroundLibFile.exists()
                    || workaroundLibFile.lastModified() < new File(context.getApplicationInfo().sourceDir).lastModified()) {
                // Workaround library doesn't exist or is stale, unpack the library.
                unpackLibrary(context, libraryName);
            }
            // If unpacking left no file here, this call throws UnsatisfiedLinkError to the caller.
            System.load(workaroundLibFile.getAbsolutePath());
        }
    }

    private static File getWorkaroundLibDir(final Context context) {
        return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
    }

    private static File getWorkaroundLibFile(final Context context, final String libraryName) {
        // On Android this maps "foo" to "libfoo.so", so the private copy and the apk entry share
        // one file name.
        final String libFileName = System.mapLibraryName(libraryName);
        return new File(getWorkaroundLibDir(context), libFileName);
    }

    private static void unpackLibrary(final Context context, final String libraryName) {
        ZipFile zipFile = null;
        try {
            final ApplicationInfo appInfo = context.getApplicationInfo();

            // The loop stops at the first successful open. After five failures zipFile stays null,
            // nothing is unpacked and the later System.load fails.
            for (int tries = 0; tries < MAX_TRIES && zipFile == null; tries++) {
                try {
                    // Opening the apk may fail, so it is retried a few times.
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                } catch (final IOException ignore) {}


            }
            if (zipFile != null) {
                for (int tries = 0; tries < MAX_TRIES; tries++) {
                    D.e("NativeLoader", "unpackLibrary", "Need to fix Build.SUPPORTED_ABIS for older sdk version with reflactor!");
                    // Looks only under the primary ABI, for example "lib/armeabi-v7a/libfoo.so".
                    final String jniNameInApk = LIB_DIR + "/" + Build.CPU_ABI + "/" + System.mapLibraryName(libraryName);
                    final ZipEntry libraryEntry = zipFile.getEntry(jniNameInApk);

                    // A missing entry throws MissingLibraryException at once rather than using
                    // another try.
                    if (libraryEntry == null) {
                        throw new MissingLibraryException((jniNameInApk != null) ? jniNameInApk : libraryName);
                    }

                    final File libraryFile = getWorkaroundLibFile(context, libraryName);

                    // Deleting first lets createNewFile succeed. If createNewFile still returns
                    // false, that try passes without copying.
                    libraryFile.delete();
                    try {
                        if (libraryFile.createNewFile()) {
                            InputStream in = null;
                            FileOutputStream out = null;
                            try {
                                in = zipFile.getInputStream(libraryEntry);
                                out = new FileOutputStream(libraryFile);
                                copy(in, out);
                            } catch (final FileNotFoundException e) {
                                // the output file could not be opened, try again
                                libraryFile.delete();
                                continue;
                            } catch (final IOException e) {
                                // the partial copy is deleted so that no corrupt file is loaded
                                libraryFile.delete();
                                continue;
                            } finally {
                                // The streams are closed even when an IOException skips to the
                                // next try.
                                closeSilently(in);
                                closeSilently(out);
                            }
                            // Readable and executable by everyone, writable only by the owner,
                            // because setWritable(true) is owner-only.
                            libraryFile.setReadable(true, false);
                            libraryFile.setExecutable(true, false);
                            libraryFile.setWritable(true);
                            // Retries stop only after a complete copy.
                            break;
                        }
                    } catch (final IOException e) {
                        // failed to create the workaround lib file
                    }
                }
            }
        } finally {
            // The apk is closed on every path, including a thrown MissingLibraryException.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignore) {}
            }
        }
    }

    /**
     * Copies until end of stream in 4096-byte chunks and leaves both streams open.
     */
    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[COPY_BUFFER_SIZE];
        for (;;) {
            final int read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }

    private static void closeSilently(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {}
        }
    }

    private static class MissingLibraryException extends RuntimeException {
        public MissingLibraryException(final String detailMessage) {
            super(detailMessage);
        }
    
    }
}
