/*
 * Builds the app's fixed main-menu entries in the menu list of the DefaultSettings singleton and
 * prunes that list. init runs four create steps in a fixed order and then removeItemTypeContent.
 * Each create step returns early without a Context and skips its page type when hasEntry already
 * finds one; otherwise it fills an EntryDraft, which setEntry copies into a MenuItem and adds to
 * the list. removeEntry and removeItemTypeContent delete matches through the list's iterator.
 */
package com.ixlelio.wsutils.d;

import android.content.Context;

import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Adds the app's built-in entries to the shared main menu list held by DefaultSettings.getInstance(), editing
 * that list in place.
 */
public class MainMenuBuilder
{
    private static final String TAG = "com.ixlelio.wsutils.d.MainMenuBuilder";

    /**
     * Page-type keys, written into created items by setEntry and matched against
     * MenuItem.getPagetype by hasEntry and removeEntry.
     */
    public static final String TYPE_PROFILE        = "profile_settings";
    public static final String TYPE_SHARE_APP      = "share_app";
    public static final String TYPE_SUPPORT        = "support";
    public static final String TYPE_EMPTY          = "empty";
    public static final String TYPE_RETURN_TO_APPS_LIST = "return_to_apps";

    /**
     * Stays null with the no-argument constructor; every create step then returns at once, so init
     * only runs the content removal.
     */
    private Context mContext;

    /**
     * hasEntry and setEntry do nothing when this is null.
     */
    private com.ixlelio.gntutils.DefaultSettings mSettings;

    public MainMenuBuilder()
    {
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
    }

    public MainMenuBuilder(Context context)
    {
        mContext = context;
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
    }

    /**
     * Holds an entry's values before setEntry copies them. Its getters turn null into "", and a
     * position of -1 means append. No draft in this class sets a position, so every built-in entry
     * is appended.
     */
    final class EntryDraft
    {
        private String mTitle = "";
        private String mIcon = "";
        private String mType = "";
        private int mPosition = -1;

        public final String getIcon()
        {
            if (mIcon == null)
            {
                mIcon = "";
            }
            return mIcon;
        }

        public final int getPosition()
        {
            return mPosition;
        }

        public final String getTitle()
        {
            if (mTitle == null)
            {
                mTitle = "";
            }
            return mTitle;
        }

        public final String getType()
        {
            if (mType == null)
            {
                mType = "";
            }
            return mType;
        }

        public final void setIcon(String icon)
        {
            mIcon = icon;
        }

        public final void setPosition(int position)
        {
            mPosition = position;
        }

        public final void setTitle(String title)
        {
            mTitle = title;
        }

        public final void setType(String type)
        {
            mType = type;
        }
    }

    /**
     * Linear scan of the main list that stops at the first matching page type. It returns false
     * when there are no settings.
     */
    private boolean hasEntry(final String type)
    {
        if (mSettings != null)
        {
            ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> entries = mSettings.getSettings().getMenus().getMain();
            for (com.ixlelio.gntutils.DefaultSettings.MenuItem entry : entries)
            {
                if (entry.getPagetype().equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Because every entry is appended, a run that adds all four leaves them at the end in this
     * order: share, profile, return, empty. Content removal runs after the additions.
     */
    public void init()
    {
        createShareAppEntry();
        createProfileSettingsEntry();
        createReturnToAppsListEntry();
        createEmptyEntry();
        removeItemTypeContent();
    }

    /**
     * Deletes every entry whose item type is "content", using Iterator.remove so the list can
     * shrink during the walk. Any exception is printed and swallowed, which can leave the list
     * only partly filtered.
     */
    public void removeItemTypeContent()
    {
        if(LocalSettings.getInstance().isHideMenuContent()){
            try {
                ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> main = mSettings.getSettings().getMenus().getMain();
                Iterator<com.ixlelio.gntutils.DefaultSettings.MenuItem> itr = main.iterator();
                while (itr.hasNext()) {
                    com.ixlelio.gntutils.DefaultSettings.MenuItem entry = itr.next();
                    if (entry.getItemType().equals("content")) {
                        itr.remove();
                    }
                }
            } catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Removes every entry with the given page type, not just the first one.
     */
    public void removeEntry(final String type)
    {
        ArrayList<com.ixlelio.gntutils.DefaultSettings.MenuItem> main = mSettings.getSettings().getMenus().getMain();
        Iterator<com.ixlelio.gntutils.DefaultSettings.MenuItem> itr = main.iterator();
        try {
            while (itr.hasNext()) {
                com.ixlelio.gntutils.DefaultSettings.MenuItem entry = itr.next();
                if (entry.getPagetype().equals(type)) {
                    itr.remove();
                }
            }
        } catch (ConcurrentModificationException ex) {ex.printStackTrace();}
    }

    private void createShareAppEntry()
    {
        if (mContext == null) {
            return;
        }
        if (hasEntry(TYPE_SHARE_APP)) {
            return;
        }

        EntryDraft builder = new EntryDraft();
        builder.setTitle(mContext.getString(R.string.share_app_title));
        builder.setIcon(mContext.getString(R.string.share_app_icon));
        builder.setType(TYPE_SHARE_APP);
        setEntry(builder);
    }

    /**
     * Makes the profile entry follow the session on each call. Active with an entry present:
     * nothing happens. Active without one: it is added. Inactive: all profile entries are removed,
     * whether or not hasEntry found one.
     */
    private void createProfileSettingsEntry()
    {
        if (mContext == null) {
            return;
        }
        if (hasEntry(TYPE_PROFILE) && com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive())
        {
            return;
        }
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive())
        {
            EntryDraft builder = new EntryDraft();
            builder.setTitle(mContext.getString(R.string.profile_settings_title));
            builder.setIcon(mContext.getString(R.string.profile_settings_icon));
            builder.setType(TYPE_PROFILE);
            setEntry(builder);
        } else
        {
            removeEntry(TYPE_PROFILE);
        }
    }

    private void createEmptyEntry()
    {
        if (mContext == null) {
            return;
        }
        if (hasEntry(TYPE_EMPTY)) {
            return;
        }

        EntryDraft builder = new EntryDraft();
        builder.setTitle(mContext.getString(R.string.empty_entry_title));
        builder.setIcon(mContext.getString(R.string.empty_entry_icon));
        builder.setType(TYPE_EMPTY);
        setEntry(builder);
    }

    private void createReturnToAppsListEntry()
    {
        if (mContext == null)
        {
            return;
        }
        if (hasEntry(TYPE_RETURN_TO_APPS_LIST))
        {
            return;
        }
        LocalSettings config = LocalSettings.getInstance();
        boolean isEnabled = config.isReturnToAppsList();

        // A null id and an empty id both count as no branding app.
        boolean hasBrandingAppId = mContext != null && com.ixlelio.wsutils.e.BrandingStore.getBrandingAppId(mContext) != null &&
                !com.ixlelio.wsutils.e.BrandingStore.getBrandingAppId(mContext).isEmpty();

        // The entry is only added for a branding app with the option enabled
        if (!hasBrandingAppId) {
            return;
        }

        if (!isEnabled)
        {
            return;
        }

        EntryDraft builder = new EntryDraft();
        builder.setTitle(mContext.getString(R.string.app_list_title));
        builder.setIcon(mContext.getString(R.string.app_list_icon));
        builder.setType(TYPE_RETURN_TO_APPS_LIST);
        setEntry(builder);
    }

    /**
     * Same guard-and-build pattern as the other create steps.
     */
    private void createSupportEntry()
    {
        if (mContext == null) {
            return;
        }
        if (hasEntry(TYPE_SUPPORT)) {
            return;
        }

        EntryDraft builder = new EntryDraft();
        builder.setTitle(mContext.getString(R.string.support_title));
        builder.setIcon(mContext.getString(R.string.support_icon));
        builder.setType(TYPE_SUPPORT);
        setEntry(builder);
    }

    /**
     * Copies the draft's null-safe values into a new MenuItem. A negative position appends to the
     * end.
     */
    private void setEntry(final EntryDraft builder)
    {
        if (mSettings != null)
        {
            com.ixlelio.gntutils.DefaultSettings settings = mSettings;
            // The new DefaultSettings only serves as the enclosing instance Java needs to create the inner
            // class MenuItem. The item itself goes into mSettings' list.
            com.ixlelio.gntutils.DefaultSettings.MenuItem item = (new com.ixlelio.gntutils.DefaultSettings()).new MenuItem();
            item.setTitle(builder.getTitle());
            item.setIcon(builder.getIcon());
            item.setPagetype(builder.getType());

            if (builder.getPosition() < 0)
            {
                settings.getSettings().getMenus().getMain().add(item);
            } else
            {
                // ArrayList insertion shifts later items up. With 3 entries and position 1, the
                // item goes to index 1 and the old items at 1 and 2 move to 2 and 3. A position
                // above the list size throws IndexOutOfBoundsException.
                settings.getSettings().getMenus().getMain().add(builder.getPosition(), item);
            }
        }
    }
}
