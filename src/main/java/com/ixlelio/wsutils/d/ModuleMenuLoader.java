/*
 * Places extra-module entries into a caller's main-menu list using parallel resource arrays
 * indexed by module number: names, icons, sub-entry types and 1-based positions.
 * getModuleMenuEntries builds one item per module with page type "extramodule" and passes it to
 * setModuleAtPosition. That method inserts the item at its configured position, or appends it when
 * the position is out of range. The static getModule lookups return null for every entry.
 */
package com.ixlelio.wsutils.d;

import android.app.Activity;
import android.content.res.Resources;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;

import java.util.ArrayList;

/**
 * The Class ModuleMenuLoader.
 */
public class ModuleMenuLoader {

    private static final String TAG = "com.ixlelio.wsutils.d.ModuleMenuLoader";
    /**
     * Taken from the activity at construction and read on every array lookup.
     */
    private Resources mResources;

    public ModuleMenuLoader(Activity activity) {
        mResources = activity.getResources();
    }

    /**
     * Returns null for any sub-entry type, so the public overload does as well.
     */
    private static com.ixlelio.wsutils.base.WSBaseFragment getModule(String subentryType) {
        return null;
    }

    public static com.ixlelio.wsutils.base.WSBaseFragment getModule(com.ixlelio.gntutils.DefaultSettings.MenuItem entry) {
        return getModule(entry.getSubentrytype());
    }

    /**
     * Edits the given list in place and returns that same list. activatedModulesCount must not
     * exceed the length of the name, icon and sub-entry arrays, or an
     * ArrayIndexOutOfBoundsException escapes from this loop. Modules are inserted in index order,
     * so a later one can push an earlier one down. For example, positions {2, 2} put module 0 at
     * index 1, and module 1 then takes index 1 and moves module 0 to index 2.
     */
    public ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> getModuleMenuEntries(ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> mainMenuEntries,
                                                     int activatedModulesCount) {
        for (int i = 0; i < activatedModulesCount; i++) {
            com.ixlelio.gntutils.DefaultSettings.MenuItem entry = (new com.ixlelio.wsutils.AppSettings()).new MenuItem();
            entry.setTitle(getModuleNames()[i]);
            entry.setIcon(getModuleIconNames()[i]);
            entry.setSubentrytype(getModuleSubEntryTypes()[i]);
            entry.setPagetype("extramodule");
            mainMenuEntries = setModuleAtPosition(mainMenuEntries, entry, i);
        }
        return mainMenuEntries;
    }

    private String[] getModuleNames() {
        return this.mResources.getStringArray(R.array.module_names);
    }

    private String[] getModuleIconNames() {
        return this.mResources.getStringArray(R.array.module_icon_names);
    }

    private String[] getModuleSubEntryTypes() {
        return this.mResources.getStringArray(R.array.module_sub_entry_types);
    }

    private int[] getModulePositions() {
        return this.mResources.getIntArray(R.array.module_positions);
    }

    /**
     * Turns the 1-based configured position into a list index, so position 3 becomes index 2.
     * Valid positions run from 1 to size + 1. A missing entry in the positions array throws
     * ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, so it is caught
     * here as well.
     */
    private ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> setModuleAtPosition(ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> mainMenuEntries,
                                                    com.ixlelio.gntutils.DefaultSettings.MenuItem entry, int modulePosition) {
        try {
            int positionInJson = getModulePositions()[modulePosition];
            Logger.d(TAG, "Module position: " + positionInJson);
            // index = position -1 in list
            mainMenuEntries.add(positionInJson - 1, entry); // throws
            // IndexOutOfBoundsException

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Logger.e(TAG, "Invalid position for module: " + entry.getSubentrytype());
            Logger.e(TAG, "Please choose position between 1 and "
                    + (mainMenuEntries.size() + 1));
            // Fallback for any bad position, such as 0 or a value beyond size + 1: the entry is
            // appended at the end.
            mainMenuEntries.add(entry);
        }
        return mainMenuEntries;
    }

}
