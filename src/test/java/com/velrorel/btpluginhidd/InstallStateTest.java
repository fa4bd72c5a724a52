/*
 * Tests three rules of the install state: AppSharedFolder's per-name state files, its recorded app
 * version, and when HiddInstaller counts the plug-in as enabled. Each test starts from the layout
 * AppTest prepares. Tests that break that layout call BtPatcher.install again to rebuild it.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrorel.lib.AppSharedFolder;
import com.velrorel.lib.PatchInstallCfg;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.U;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.BtPatcher;

/** The state files in the shared folder and the rules that decide whether a patch is enabled. */
public class InstallStateTest extends AppTest {

    @Test
    public void stateFilesAndAppVersion() {
        // The nanoTime suffix gives each run a package name no earlier run used, which the first
        // two asserts depend on: no state yet, and an app version still to record.
        AppSharedFolder shared = new AppSharedFolder("com.example.plugin" + System.nanoTime(), "1.0@15", "lib.so");
        assertFalse(shared.stateExist("app"));
        assertTrue(shared.needAppVersionUpdate());
        // Enabling with false still creates the state, so stateExist turns true while
        // isEnabledState stays false.
        shared.enableState("app", false);
        assertTrue(shared.stateExist("app"));
        assertFalse(shared.isEnabledState("app"));
        shared.enableState("app", true);
        assertTrue(shared.isEnabledState("app"));
        // After enabling, the z2 path holds no app.disabled file.
        assertFalse(U.fileExist(shared.getz2Path() + "app.disabled"));
        shared.updateAppVersion();
        assertFalse(shared.needAppVersionUpdate());
        // Overwriting app.version with a different string, 0.9@15 against the 1.0@15 given to the
        // constructor, makes the update due again.
        U.writeFile(shared.getz2Path() + "app.version", "0.9@15");
        assertTrue(shared.needAppVersionUpdate());
        // No call above may leave an error behind.
        assertEquals("", shared.getLastError());
    }

    @Test
    public void pluginEnabledOnlyWithSameLibraryAndAppVersion() throws Exception {
        HiddInstaller installer = HiddInstaller.instance(app);
        PatchInstallState state = installer.getState();
        assertTrue(installer.isEnabled());
        // A one-byte file in place of the shared library no longer matches, so needLibUpdate turns
        // true and the installer reports disabled.
        Files.write(Paths.get(state.sharedFolder.getLibFilePath()), new byte[] {1});
        assertTrue(state.needLibUpdate());
        assertFalse(installer.isEnabled());

        // Reinstalling rewrites both library copies. A stale app.version still keeps the plug-in
        // disabled until enable(app, true) runs.
        BtPatcher.install(app);
        U.writeFile(state.sharedFolder.getz2Path() + "app.version", "0.1@1");
        assertFalse(installer.isEnabled());
        installer.enable(app, true);
        assertTrue(installer.isEnabled());
    }

    @Test
    public void loaderNeedsItsModuleLink() throws Exception {
        PatchInstallState loader = new PatchInstallState(app, BtPatcher.PACKAGE, PatchInstallCfg.loaderLibName);
        // With the module link as BtPatcher.install leaves it, the loader needs no update.
        assertFalse(loader.needBtModuleLinkUpdate());
        Files.delete(Paths.get(PatchInstallCfg.sysBtModuleLink));
        Files.createSymbolicLink(Paths.get(PatchInstallCfg.sysBtModuleLink), Paths.get("/elsewhere.so"));
        assertTrue(loader.needBtModuleLinkUpdate());
        // Restores the link and files, which later tests need.
        BtPatcher.install(app);
    }
}
