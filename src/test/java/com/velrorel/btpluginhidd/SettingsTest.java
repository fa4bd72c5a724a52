package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Defaults for what the settings do not hold yet. */
public class SettingsTest extends AppTest {

    @Test
    public void hostDefaultsAndPlatformOrder() {
        BtDev dev = new BtDev(HOST2);
        assertEquals(0, dev.getDevClass());
        assertEquals(Char2Code.english, dev.getKeyboard());
        assertEquals(100, dev.getCursorSpeed());
        assertNull(dev.getPlatform());
        dev.setInt(BtDev.platform, DevMgr.Platform.last.ordinal());
        assertNull(dev.getPlatform());
        dev.setInt(BtDev.platform, DevMgr.Platform.linux.ordinal());
        assertEquals(DevMgr.Platform.linux, dev.getPlatform());
        assertEquals(DevMgr.Platform.Unknown, DevMgr.Platform.fromOrder(-1));
        assertEquals(DevMgr.Platform.values().length - 1, DevMgr.Platform.icons.length);
        DevMgr.instance().remove(HOST2);
    }

    @Test
    public void optionDefaultsOnlyWhenMissing() {
        MainActivity.setting.remove(MainActivity.Options.root, null);
        assertEquals(0, MainActivity.Options.getScreenOnMin());
        assertTrue(MainActivity.Options.getShowHelpConnected());
        MainActivity.Options.initDefaults();
        assertEquals(1, MainActivity.Options.getScreenOnMin());
        assertTrue(MainActivity.Options.getShowHelpConnected());
        MainActivity.Options.setScreeOnMin(5);
        MainActivity.Options.setShowHelpConnected(false);
        MainActivity.Options.initDefaults();
        assertEquals(5, MainActivity.Options.getScreenOnMin());
        assertFalse(MainActivity.Options.getShowHelpConnected());
    }
}
