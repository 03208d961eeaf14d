/*
 * Checks that Robolectric's application is the library's WSBaseApplication, that it loaded
 * LocalSettings from its raw resource at startup, and that, with kiosk mode off, it started no
 * service.
 */
package com.ixlelio.wsutils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixlelio.gntutils.LocalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WSBaseApplicationTest {

    @Test
    public void applicationStartsWithTheLocalSettingsFileAndNoKioskService() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof WSBaseApplication);
        LocalSettings settings = LocalSettings.getInstance();
        // values of res/raw/local_settings, not the field defaults (1, false, "")
        assertEquals(30, settings.getUpdateRate());
        assertTrue(settings.hasLogin());
        assertTrue(settings.isSearchable());
        assertEquals("1", settings.getSearchContainer());
        assertFalse(settings.isKioskMode());
        // getNextStartedService is null only when no service start was recorded for the
        // application.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
