/*
 * Gathers static helpers that the app and its tests call directly; the only state is the logger
 * and the real display size. The config slot numbers identify values held by the native library,
 * such as the trial start in minutes that the tests rewind. File helpers report failure through
 * null, false or an empty string instead of throwing, and package lookups fall back to -1, 0 or an
 * empty Bundle for a package that is not installed. getBcmFWFileList and listSysFilesByShell both
 * walk AntDetector.fmPaths in its order, one by listing folders directly and one through an ls
 * process, while searchFiles matches names under any root it is given.
 */
package com.velrorel.lib;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: native config ids, files and paths, packages, UI, Bluetooth and intents.
 */
public final class U {
    static D logger = new D("U");

    // Native config slots; the native library uses the same numbers.
    public static final int idPlayStorePubKey = 1;
    public static final int idTrialStartedMinutes = 2;
    public static final int idFirstInstallTime = 3;
    public static final int idPluginLibInSystemPath = 4;
    /**
     * Item slots sit apart from the fixed ids 1 to 4, and changing the value moves every item slot
     * the native side reads.
     */
    public static final int idIabItemFirst = 100;

    /** Broadcom chip numbers whose firmware can run ANT. */
    public static final String[] bcmANTChips = {"4330", "4334", "4335", "4339", "4354", "4356", "4358"};

    /**
     * Both stay 0 until initRealDeviceSize has run once with an Activity.
     */
    private static int realWidth;
    private static int realHeight;

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Euclidean distance, rounded. */
    public static int distance(int x1, int y1, int x2, int y2) {
        // Math.round returns a long, so it is cast back; for example (0,0) to (3,4) gives hypot
        // 5.0 and so 5.
        return (int) Math.round(Math.hypot(x2 - x1, y2 - y1));
    }

    /** Six address bytes as "AA:BB:CC:DD:EE:FF". */
    public static String getAddressStringFromByte(byte[] addr) {
        StringBuilder s = new StringBuilder();
        // Works for any length and gives "" for an empty array; a colon goes only between bytes,
        // never before the first.
        for (int i = 0; i < addr.length; i++) {
            if (i > 0) s.append(':');
            // The & 0xff stops a negative byte from sign-extending, so (byte) 0xF0 prints as "F0"
            // and not as "FFFFFFF0".
            s.append(String.format("%02X", addr[i] & 0xff));
        }
        return s.toString();
    }

    // ---- files

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    public static boolean mkDir(String path) {
        // mkdir returns false when the folder already exists or its parent is missing; mkDirs
        // below also creates missing parents.
        return new File(path).mkdir();
    }

    public static boolean mkDirs(String path) {
        return new File(path).mkdirs();
    }

    /** The whole text of the file, or null when it cannot be read. */
    public static String readFile(String path) {
        // try-with-resources closes the stream on every path, including the early return and the
        // exception.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
            // Bytes are collected whole and decoded once at the end, so a UTF-8 character split
            // across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any IOException, a missing file included, gives null, so callers must check for null
            // before using the text.
            return null;
        }
    }

    public static boolean writeFile(String path, String text) {
        // The stream opens without append, so an existing file is cut to the new text; text must
        // not be null.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            if (D.on) logger.e("writeFile", e);
            return false;
        }
    }

    public static boolean renameFile(String from, String to) {
        // renameTo reports failure as false and does not throw.
        return new File(from).renameTo(new File(to));
    }

    /** Creates an empty file. */
    public static boolean touchFile(String path) {
        try {
            // createNewFile returns false when the file already exists, so false does not always
            // mean an error.
            return new File(path).createNewFile();
        } catch (IOException e) {
            if (D.on) logger.e("touchFile", e);
            return false;
        }
    }

    /** True when link is a symbolic link that points at target. */
    public static boolean isSymlink2Path(String link, String target) {
        // A null link gives false before any symlink check runs.
        return link != null && N.isSymlink(link) && N.readSymlink(link).equals(target);
    }

    // ---- paths, each ending in "/"

    public static String getAppAssetPath(Context ctx) {
        // Each path helper ends in "/" so callers can append a file name directly.
        return ctx.getFilesDir().getAbsolutePath() + "/";
    }

    /** The folder that holds the apps' data folders. */
    public static String getAppsDataPath(Context ctx) {
        // Takes the parent of this app's own data folder, for example a dataDir of
        // /data/data/<pkg> gives /data/data/.
        return new File(ctx.getApplicationInfo().dataDir).getParent() + "/";
    }

    public static String getSharedDataPath(Context ctx) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
    }

    // ---- packages

    /** The installed versionCode, -1 when not installed. */
    public static int getInstalledAppVersion(Context ctx, String pkg) {
        try {
            // A package that is not installed throws NameNotFoundException, which maps to -1.
            return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The first install time in seconds, 0 when not installed. */
    public static int getFirstInstalledTime(Context ctx, String pkg) {
        try {
            // firstInstallTime is in milliseconds; dividing by 1000 before the cast keeps current
            // times inside int range, for example 1500 ms becomes 1.
            return (int) (ctx.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime / 1000);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static Bundle getAppMeta(Context ctx, String pkg) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // metaData is null when the app declares none; an empty Bundle lets the getters below
            // return their defaults in that case and for an unknown package.
            return ai.metaData != null ? ai.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getAppMetaInt(Context ctx, String pkg, String name) {
        // A missing key gives 0 here, "" for strings and false for booleans.
        return getAppMeta(ctx, pkg).getInt(name, 0);
    }

    public static String getAppMetaStr(Context ctx, String pkg, String name) {
        return getAppMeta(ctx, pkg).getString(name, "");
    }

    public static boolean getAppMetaBool(Context ctx, String pkg, String name) {
        return getAppMeta(ctx, pkg).getBoolean(name, false);
    }

    // ---- UI

    public static void toast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(Activity act, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the status and navigation bars (immersive), or shows them again. */
    public static void hideAllBars(Fragment fragment, boolean hide) {
        View decor = fragment.getActivity().getWindow().getDecorView();
        // Sticky immersive mode lets a swipe show the bars briefly, after which they hide again;
        // passing false clears all three flags.
        decor.setSystemUiVisibility(hide ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** The clipboard's text, null when it holds none. */
    public static String readClipboard(Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return null;
        CharSequence text = clip.getItemAt(0).coerceToText(ctx);
        // Only the first clip item is read; coerceToText turns a non-text item into text, and an
        // empty result becomes null so callers check only for null.
        return empty(text == null ? null : text.toString()) ? null : text.toString();
    }

    /** Keeps the display's real size. */
    public static void initRealDeviceSize(Activity act) {
        Point size = new Point();
        // getRealSize includes areas taken by system bars, unlike getSize.
        act.getWindowManager().getDefaultDisplay().getRealSize(size);
        realWidth = size.x;
        realHeight = size.y;
    }

    // ---- Bluetooth

    public static boolean isBluetoothEnabled() {
        // These Bluetooth helpers need a device with an adapter, since getDefaultAdapter returns
        // null on one without Bluetooth.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public static boolean enableBluetooth() {
        // enable returns at once; true only means switching on has started, and the finished
        // change arrives later as an ACTION_STATE_CHANGED broadcast.
        return BluetoothAdapter.getDefaultAdapter().enable();
    }

    public static String getLocalBluetoothName() {
        return BluetoothAdapter.getDefaultAdapter().getName();
    }

    public static String getLocalBluetoothAddr(Context ctx) {
        return BluetoothAdapter.getDefaultAdapter().getAddress();
    }

    public static String getRemoteBluetoothName(String addr) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and getName can
        // be null for a device not seen before.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr).getName();
    }

    // ---- intents

    public static void gotoPlayStore(Context ctx, String pkg) {
        // The market URI opens the store app; startActivity throws ActivityNotFoundException when
        // nothing handles it.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
    }

    public static void gotoMyPlayStore(Context ctx) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Velrorel")));
    }

    /** Starts the launch activity of pkg, with arg as the "arg" extra when not empty. */
    public static boolean launchz2App(Context ctx, String pkg, String arg) {
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        // A package without a launcher activity, or one not installed, gives a null intent and so
        // false, without starting anything.
        if (i == null)
            return false;
        if (!empty(arg))
            i.putExtra("arg", arg);
        ctx.startActivity(i);
        return true;
    }

    // ---- system

    public static boolean isCyanogenmod() {
        // Three build fields are joined and lowercased with Locale.US, so the match does not
        // change with the device language.
        String names = (Build.DISPLAY + " " + Build.HOST + " " + Build.PRODUCT).toLowerCase(Locale.US);
        return names.contains("cyanogenmod");
    }

    /** Packs len ints of elemSize bytes each, little-endian. */
    public static byte[] int2byte(int[] data, int len, int elemSize) {
        byte[] out = new byte[len * elemSize];
        for (int i = 0; i < len; i++)
            for (int b = 0; b < elemSize; b++)
                out[i * elemSize + b] = (byte) (data[i] >> (8 * b));
        return out;
    }

    // ---- Broadcom firmware

    /** "bcm*.hcd", any case. */
    public static boolean isBcmBtFwName(String name) {
        String n = name.toLowerCase(Locale.US);
        // Lowercasing first makes "Bcm_A.HCD" match; a name such as "bcm.txt" does not.
        return n.startsWith("bcm") && n.endsWith(".hcd");
    }

    /** {folder, file names...} of the first firmware folder that holds Broadcom firmware. */
    public static String[] getBcmFWFileList() {
        for (String path : AntDetector.fmPaths) {
            String[] names = new File(path).list();
            // A missing or unreadable folder lists as null and is skipped.
            if (names == null)
                continue;
            List<String> found = new ArrayList<String>();
            found.add(path);
            for (String name : names)
                if (isBcmBtFwName(name))
                    found.add(name);
            // The folder path is always the first entry, so a size above 1 means at least one
            // firmware name was found; a folder with two matches gives an array of three, and no
            // folder with a match gives null.
            if (found.size() > 1)
                return found.toArray(new String[0]);
        }
        return null;
    }

    /** The output of `ls -l` (-lR when recursive) over the firmware folders. */
    public static String listSysFilesByShell(boolean recursive) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("ls");
        cmd.add(recursive ? "-lR" : "-l");
        for (String path : AntDetector.fmPaths)
            cmd.add(path);
        try {
            // Arguments go to the process without a shell, so paths are not split on spaces;
            // merged stderr puts errors such as a missing folder into the returned text.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try (InputStream in = p.getInputStream()) {
                // Output is read to the end before waitFor, so the child cannot block on a full
                // pipe.
                for (int n; (n = in.read(buf)) != -1; )
                    out.write(buf, 0, n);
            }
            p.waitFor();
            return out.toString("UTF-8");
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    /** Adds the paths under root whose names hold every part, ignoring case; links are not followed. */
    public static void searchFiles(String root, String[] parts, List<String> found, boolean recursive) {
        File[] files = new File(root).listFiles();
        // listFiles gives null for a missing root or a plain file, which ends this branch.
        if (files == null)
            return;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            boolean all = true;
            for (String part : parts)
                all &= name.contains(part.toLowerCase(Locale.US));
            if (all)
                found.add(f.getPath());
            // Skipping symbolic links means a link back up the tree cannot recurse forever.
            if (recursive && f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
                searchFiles(f.getPath(), parts, found, recursive);
        }
    }
}
