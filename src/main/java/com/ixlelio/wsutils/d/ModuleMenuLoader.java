package com.ixlelio.wsutils.d;

import android.app.Activity;
import android.content.res.Resources;

import com.ixlelio.gntutils.i_2;

import java.util.ArrayList;

/**
 * The Class ModuleMenuLoader.
 */
public class ModuleMenuLoader {

    private static final String TAG = "c";
    private Resources mResources;

    public ModuleMenuLoader(Activity activity) {
        mResources = activity.getResources();
    }

    private static com.ixlelio.wsutils.base.a_2 getModule(String subentryType) {
        return null;
    }

    public static com.ixlelio.wsutils.base.a_2 getModule(com.ixlelio.gntutils.d_2.l entry) {
        return getModule(entry.getSubentrytype());
    }

    /**
     * Module i takes element i of the name, icon, sub-entry type and position arrays, so each
     * array needs at least activatedModulesCount items. Modules are inserted one by one, so a
     * later position counts the modules already placed.
     */
    public ArrayList<com.ixlelio.gntutils.d_2.l> getModuleMenuEntries(ArrayList<com.ixlelio.gntutils.d_2.l> mainMenuEntries,
                                                     int activatedModulesCount) {
        for (int i = 0; i < activatedModulesCount; i++) {
            com.ixlelio.gntutils.d_2.l entry = (new com.ixlelio.wsutils.e_2()).new l();
            entry.setTitle(getModuleNames()[i]);
            entry.setIcon(getModuleIconNames()[i]);
            entry.setSubentrytype(getModuleSubEntryTypes()[i]);
            entry.setPagetype("extramodule");
            mainMenuEntries = setModuleAtPosition(mainMenuEntries, entry, i);
        }
        return mainMenuEntries;
    }

    private String[] getModuleNames() {
        return this.mResources.getStringArray(com.ixlelio.wsutils.a_2.b_2.module_names);
    }

    private String[] getModuleIconNames() {
        return this.mResources.getStringArray(com.ixlelio.wsutils.a_2.b_2.module_icon_names);
    }

    private String[] getModuleSubEntryTypes() {
        return this.mResources.getStringArray(com.ixlelio.wsutils.a_2.b_2.module_sub_entry_types);
    }

    private int[] getModulePositions() {
        return this.mResources.getIntArray(com.ixlelio.wsutils.a_2.b_2.module_positions);
    }

    private ArrayList<com.ixlelio.gntutils.d_2.l> setModuleAtPosition(ArrayList<com.ixlelio.gntutils.d_2.l> mainMenuEntries,
                                                    com.ixlelio.gntutils.d_2.l entry, int modulePosition) {
        try {
            // Positions are 1-based. Position 1 goes to index 0, and position 3 in a five-entry
            // list goes in front of the third entry. A missing or out-of-range position falls back
            // to appending at the end.
            int positionInJson = getModulePositions()[modulePosition];
            i_2.d(TAG, "Module position: " + positionInJson);
            // index = position -1 in list
            mainMenuEntries.add(positionInJson - 1, entry); // throws
            // IndexOutOfBoundsException

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            i_2.e(TAG, "Invalid position for module: " + entry.getSubentrytype());
            // Position size+1 maps to index size, which add still accepts.
            i_2.e(TAG, "Please choose position between 1 and "
                    + (mainMenuEntries.size() + 1));
            mainMenuEntries.add(entry);
        }
        return mainMenuEntries;
    }

}
