package com.ixlelio.wsutils.d;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.fragments.WSShareAppFragment;

import java.util.ArrayList;

/**
 * Opens the shell's popups over the drawer layout by page type.
 */
public class PopupHelper {
    private static final String TAG = "com.ixlelio.wsutils.d.PopupHelper";

    /**
     * "wsshareapp": the share popup. Other types open nothing.
     */
    public void popupHelper(WSBaseActivity activity, DrawerLayout drawer, String type) {
        if ("wsshareapp".equals(type)) {
            new WSShareAppFragment().createPopUpWindow(activity, drawer);
        }
    }

    /**
     * "wscontextmenu": the context menu popup with the given entries. Other types open nothing.
     */
    public void popupHelper(WSBaseActivity activity, DrawerLayout drawer, String type, ArrayList<DefaultSettings.MenuItem> entries) {
        if ("wscontextmenu".equals(type)) {
            com.ixlelio.wsutils.f.ContextMenuPopup.newInstance(activity, drawer, entries).createPopUpWindow();
        }
    }
}
