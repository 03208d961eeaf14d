/*
 * Checks that DefaultSettings survives a save and reload, and when a Style reports remote colours.
 * The first test writes parsed settings with saveDefaultSettings, reads the raw JSON back from the
 * package-named preferences under "gnt_default_settings", parses it again and installs it, so
 * every assertion reads the reloaded copy through getInstance.
 */
package com.ixlelio.gntutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultSettingsTest {

    @After
    public void tearDown() {
        // The installed settings are static; clearing them keeps one test's settings out of the
        // next.
        DefaultSettings.setDefaultSettings(null);
    }

    @Test
    public void savedSettingsAreRestoredWithTheirStyle() {
        Context context = RuntimeEnvironment.getApplication();
        DefaultSettings settings = new Gson().fromJson("{\"id\":7,\"appname\":\"Demo\",\"display_name\":\"Demo App\","
                + "\"appColorScheme\":\"white\",\"settings\":{\"style\":{\"colors\":{\"primary_color\":\"#112233\"},"
                + "\"appearance\":{\"status_bar_hidden\":true}}}}", DefaultSettings.class);

        DefaultSettings.saveDefaultSettings(context, settings);
        String stored = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("gnt_default_settings", null);
        DefaultSettings.setDefaultSettings(new Gson().fromJson(stored, DefaultSettings.class));

        DefaultSettings restored = DefaultSettings.getInstance();
        assertEquals(7, restored.getId());
        assertEquals("Demo", restored.getAppname());
        assertEquals("Demo App", restored.getDisplay_name());
        // The JSON value "white" becomes the enum constant WHITE, checked by identity.
        assertSame(DefaultSettings.ColorScheme.WHITE, restored.getAppColorScheme());
        DefaultSettings.Style style = restored.getSettings().getStyle();
        // The colour string "#112233" is read as the int 0xFF112233, which is fully opaque.
        assertEquals(0xFF112233, style.getColors().getPrimary_color());
        assertEquals(true, style.getAppearance().isStatus_bar_hidden());
    }

    @Test
    public void aStyleHasRemoteColoursWhenOneIsSet() {
        Gson gson = new Gson();
        assertTrue(gson.fromJson("{\"colors\":{\"primary_color\":\"#112233\"}}", DefaultSettings.Style.class).hasRemoteColors());
        // An empty primary_color counts as no remote colour.
        assertFalse(gson.fromJson("{\"colors\":{\"primary_color\":\"\"}}", DefaultSettings.Style.class).hasRemoteColors());
    }
}
