/*
 * Stand-in for the Bluetooth patcher app (com.velrorel.bluetoothpatcher) and the package
 * installer on the Robolectric device: it installs the patcher and lays out the files that the
 * patcher and the installer leave for this plug-in, through the app's own classes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.RemoteException;

import com.velrorel.btpluginhidd.BtPatchPlugin;
import com.velrorel.btpluginhidd.HiddInstaller;
import com.velrorel.cfg.C;
import com.velrorel.lib.BtPatchPluginProxy;
import com.velrorel.lib.PatchInstallCfg;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.U;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class BtPatcher {
    public static final String PACKAGE = PatchInstallCfg.loaderPackageName;
    public static final int VERSION = 20000;

    /** Installs the patcher, enables its loader and this plug-in; returns the patcher's bound proxy. */
    public static BtPatchPluginProxy install(Application app) {
        installPackage(app, VERSION);
        PatchInstallCfg.init(app);
        try {
            PatchInstallState loader = new PatchInstallState(app, PACKAGE, PatchInstallCfg.loaderLibName);
            byte[] loaderLib = "z2 bt patch loader stand-in".getBytes("UTF-8");
            write(loader.appFolder.getLibFilePath(), loaderLib);
            write(loader.sharedFolder.getLibFilePath(), loaderLib);
            Path link = Paths.get(PatchInstallCfg.sysBtModuleLink);
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, Paths.get(loader.appFolder.getLibFilePathInSystem()));
            loader.sharedFolder.enableState("app", true);

            PatchInstallState plugin = HiddInstaller.instance(app).getState();
            byte[] pluginLib = Files.readAllBytes(Paths.get(System.getProperty("java.library.path"), C.nativeNLibFullName));
            write(plugin.appFolder.getLibFilePath(), pluginLib);
            write(plugin.sharedFolder.getLibFilePath(), pluginLib);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        BtPatchPluginProxy proxy = bind(app);
        try {
            proxy.I.enableState("app", 1);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return proxy;
    }

    /** Registers the patcher package with a launcher activity, at the given version. */
    public static void installPackage(Application app, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PACKAGE;
        pi.versionCode = versionCode;
        pi.versionName = versionCode / 10000 + "." + versionCode % 10000;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Binds the plug-in's service the way the patcher does, through BtPatchPluginProxy. */
    public static BtPatchPluginProxy bind(Application app) {
        BtPatchPlugin service = Robolectric.setupService(BtPatchPlugin.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(C.myPackageName, BtPatchPlugin.class.getName()), service.onBind(new Intent()));
        BtPatchPluginProxy proxy = new BtPatchPluginProxy("hidd", C.myPackageName, null);
        proxy.open(app);
        shadowOf(Looper.getMainLooper()).idle();
        return proxy;
    }

    private static void write(String path, byte[] data) throws IOException {
        U.mkDirs(new File(path).getParent());
        Files.write(Paths.get(path), data);
    }
}
