package com.ixlelio.wsutils.d;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.AppSettings;

import java.util.ArrayList;

/**
 * Builds menu entries that the app adds to the menus of its settings.
 */
public final class MenuEntryUtils {
    private static final String TAG = "com.ixlelio.wsutils.d.MenuEntryUtils";

    private MenuEntryUtils() {
    }

    /**
     * Appends an entry with the icon name, title and page type to the menu and returns the menu.
     */
    public static ArrayList<DefaultSettings.MenuItem> addEntry(ArrayList<DefaultSettings.MenuItem> menu, String icon, String title, String pagetype) {
        DefaultSettings.MenuItem entry = new AppSettings().new MenuItem();
        entry.setIcon(icon);
        entry.setTitle(title);
        entry.setPagetype(pagetype);
        menu.add(entry);
        return menu;
    }

    /**
     * As above, for an entry about the object with the given id, opened rebranded or not.
     */
    public static ArrayList<DefaultSettings.MenuItem> addEntry(ArrayList<DefaultSettings.MenuItem> menu, String icon, String title, String pagetype, String id, boolean rebrand) {
        addEntry(menu, icon, title, pagetype);
        DefaultSettings.MenuItem entry = menu.get(menu.size() - 1);
        entry.setContent_id(id);
        entry.setIsRebrand(rebrand);
        return menu;
    }

    /**
     * The menu as an array without the entries that name no page type.
     */
    public static DefaultSettings.MenuItem[] getCleanedMenu(ArrayList<DefaultSettings.MenuItem> menu) {
        ArrayList<DefaultSettings.MenuItem> cleaned = new ArrayList<>();
        for (DefaultSettings.MenuItem entry : menu) {
            if (entry != null && !entry.getPagetype().isEmpty()) {
                cleaned.add(entry);
            }
        }
        return cleaned.toArray(new DefaultSettings.MenuItem[0]);
    }
}
