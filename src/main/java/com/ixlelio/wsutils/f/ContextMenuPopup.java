/*
 * Builds a focusable popup at the bottom of the screen from a list of menu items; tapping a row
 * opens that item's page. Both factories end in the private constructor. The first keeps the given
 * list, and the second copies each submenu entry's settings into new menu items. The drawer serves
 * only as the anchor whose window carries the popup. createPopUpWindow must be called after
 * construction: it inflates one text row per entry, wires each row to close the popup and launch
 * its entry, and then shows the popup.
 */
package com.ixlelio.wsutils.f;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;

import java.util.ArrayList;

/**
 * The context menu of the shell's "wscontextmenu" tab: a popup listing menu entries; a tap opens
 * the entry's page.
 */
public class ContextMenuPopup {
    private static final String TAG = "com.ixlelio.wsutils.f.ContextMenuPopup";

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private View mAnchor;
    private ArrayList<DefaultSettings.MenuItem> mEntries;
    private PopupWindow mPopupWindow;

    private ContextMenuPopup(com.ixlelio.wsutils.base.WSBaseActivity activity, View anchor, ArrayList<DefaultSettings.MenuItem> entries) {
        mActivity = activity;
        mAnchor = anchor;
        mEntries = entries;
    }

    /**
     * Keeps the list itself, so changes made to it before createPopUpWindow still show up as rows.
     */
    public static ContextMenuPopup newInstance(com.ixlelio.wsutils.base.WSBaseActivity activity, DrawerLayout drawer, ArrayList<DefaultSettings.MenuItem> entries) {
        return new ContextMenuPopup(activity, drawer, entries);
    }

    /**
     * The entries of a tab's submenu.
     */
    public static ContextMenuPopup newInstance(com.ixlelio.wsutils.base.WSBaseActivity activity, DrawerLayout drawer, DefaultSettings.SubMenuEntry[] subMenu) {
        ArrayList<DefaultSettings.MenuItem> entries = new ArrayList<>();
        // Entries keep the submenu's order; an empty array yields a popup with no rows.
        for (DefaultSettings.SubMenuEntry subEntry : subMenu) {
            DefaultSettings.SubMenuSettings settings = subEntry.getSubMenuSettings();
            // MenuItem needs an enclosing instance, and a fresh AppSettings supplies it.
            DefaultSettings.MenuItem entry = new AppSettings().new MenuItem();
            entry.setTitle(settings.getTitle());
            entry.setIcon(settings.getIcon());
            entry.setPagetype(settings.getPagetype());
            entry.setSubentrytype(settings.getSubentrytype());
            entry.setContent_id(settings.getContent_id());
            entry.setSearch_query(settings.getSearch_query());
            entry.setChannel(settings.getChannel());
            entries.add(entry);
        }
        return new ContextMenuPopup(activity, drawer, entries);
    }

    public void createPopUpWindow() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.popup_context_menu, null);
        LinearLayout list = view.findViewById(R.id.popup_entries);
        // The last argument makes the popup focusable, so it receives key events such as back
        // while shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (DefaultSettings.MenuItem entry : mEntries) {
            // Inflated against the list so the row layout's parameters apply, but not attached
            // yet; addView below attaches it.
            TextView row = (TextView) mActivity.getLayoutInflater().inflate(R.layout.popup_context_menu_item, list, false);
            row.setText(entry.getTitle());
            // The icon goes on the left; the zeros leave the top, right and bottom without a
            // drawable.
            row.setCompoundDrawablesWithIntrinsicBounds(com.ixlelio.gntutils.Utils.getIcon(entry.getIcon()), 0, 0, 0);
            row.setOnClickListener(v -> {
                // Closes the popup before launching, so it does not stay over the page that opens.
                mPopupWindow.dismiss();
                WSFragmentActivity.launchFragment(mActivity, entry);
            });
            list.addView(row);
        }
        // Showing is posted to the anchor's queue, so it runs after pending layout, when the
        // anchor has a window to attach to.
        mAnchor.post(() -> mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0));
    }
}
