/*
 * Tests that MainActivity.Options getters give their defaults when nothing is stored. initDefaults
 * writes defaults only for values still missing and keeps any that were set.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Defaults for what the settings do not hold yet. */
public class SettingsTest extends AppTest {

    @Test
    public void optionDefaultsOnlyWhenMissing() {
        // Removing the root leaves nothing stored. Before initDefaults, getScreenOnMin reads 0,
        // while initDefaults stores 1.
        MainActivity.setting.remove(MainActivity.Options.root, null);
        assertEquals(0, MainActivity.Options.getScreenOnMin());
        assertTrue(MainActivity.Options.getShowHelpConnected());
        MainActivity.Options.initDefaults();
        assertEquals(1, MainActivity.Options.getScreenOnMin());
        assertTrue(MainActivity.Options.getShowHelpConnected());
        MainActivity.Options.setScreenOnMin(5);
        MainActivity.Options.setShowHelpConnected(false);
        // Explicitly set values, including false, survive a second initDefaults.
        MainActivity.Options.initDefaults();
        assertEquals(5, MainActivity.Options.getScreenOnMin());
        assertFalse(MainActivity.Options.getShowHelpConnected());
    }
}
