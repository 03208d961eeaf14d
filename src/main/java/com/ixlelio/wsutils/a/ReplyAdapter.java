/*
 * Builds RecyclerView rows for a message thread. The list holds Message items, shown as a thread
 * header or a system line, and Reply items, shown as text or picture replies. getItemViewType maps
 * each item's type string to a view type, and onCreateViewHolder inflates the layout and holder
 * for it. A reply type it does not know gets an empty placeholder view. The shared click listener
 * and the activity are handed to each holder at creation. colorizeUserIcon is a static helper that
 * paints the themed user icon as a view's background.
 */
package com.ixlelio.wsutils.a;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.UnknownViewHolder;
import com.ixlelio.wsutils.a.b.ThreadHeaderViewHolder;
import com.ixlelio.wsutils.a.b.ReplyImageViewHolder;
import com.ixlelio.wsutils.a.b.SystemMessageViewHolder;
import com.ixlelio.wsutils.a.b.ReplyTextViewHolder;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

import java.util.ArrayList;

public class ReplyAdapter extends com.ixlelio.gntutils.a.BaseRecyclerAdapter {

    private static final String TAG = ReplyAdapter.class.getName();
    /**
     * The thread's message given to the constructor; the shown code only stores it.
     */
    Message mMessage;
    protected com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    protected boolean mHasTopMargin;
    protected com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;

    /**
     * View types. SYS is 0 and an unknown reply is -1, so none of these may take the value -1.
     */
    static final int HEADER = 1;
    static final int TEXT = 2;
    protected static final int PIC = 3;
    private static final int SYS = 0;
    /**
     * Public action codes; this class itself only defines them.
     */
    public static final int ACTION_VOTE_UP = 0;
    public static final int ACTION_VOTE_DOWN = 1;
    public static final int ACTION_SETTINGS = 2;
    public static final int ACTION_IMAGE_SHOW = 5;
    public static final int ACTION_IMAGE_HIDE = 6;

    public ReplyAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, Message message) {

        mObjects = new ArrayList<>();
        this.mActivity = activity;
        this.mMessage = message;
        this.mHasTopMargin = hasTopMargin;

    }

    public static void colorizeUserIcon(View v) {

        // Any exception on the way, such as an unset part of the settings chain, is printed and
        // swallowed, and the view's background is left as it was.
        try {
            com.ixlelio.gntutils.DefaultSettings settings = com.ixlelio.gntutils.DefaultSettings.getInstance();
            com.ixlelio.gntutils.DefaultSettings.ColorScheme scheme = settings.getSettings().getStyle().getAppearance().getColor_scheme();
            com.ixlelio.gntutils.DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

            Drawable icon = androidx.core.content.res.ResourcesCompat.getDrawable(v.getResources(), R.drawable.icon_user, null);

            if (icon != null) {
                if (!scheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.DARK)) {
                    scheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK);
                }
                // SRC_ATOP keeps the icon's shape and fills it with the theme's text-and-icon
                // color.
                icon.setColorFilter(colors.getText_icons_color(), PorterDuff.Mode.SRC_ATOP);
            }

            // If the drawable could not be loaded, this sets a null background and clears any
            // earlier one.
            v.setBackground(icon);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemViewType(int position) {


        // A Message's type is checked only for "SYS"; any other type string becomes the thread
        // header. A null type throws NullPointerException in the string switch.
        if (mObjects.get(position) instanceof Message) {
            String content_type = ((Message) mObjects.get(position)).getType();

            switch (content_type) {
                case "SYS":
                    return SYS;

                default:
                    return HEADER;
            }
        } else {
            // Every item that is not a Message is cast to Reply, so any other item type throws
            // ClassCastException here.
            String content_type = ((Reply) mObjects.get(position)).getType();

            switch (content_type) {
                case "PIC":
                    return PIC;

                case "TXT":
                    return TEXT;

                default:
                    // -1 matches no case in onCreateViewHolder and yields the UnknownViewHolder.
                    return -1;
            }
        }
    }

    @Override
    public ArrayList<Object> filterData(String filter) {
        return null;
    }

    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case SYS:

                View sys_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_system_item, parent, false);
                return new SystemMessageViewHolder(sys_view, mHasTopMargin, mItemClickListener);

            case HEADER:

                View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_header_item, parent, false);
                return new ThreadHeaderViewHolder(header_view, mActivity,  mHasTopMargin, mItemClickListener);

            case PIC:

                View pic_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item_pic, parent, false);
                return new ReplyImageViewHolder(pic_view, mActivity,  mHasTopMargin, mItemClickListener);

            case TEXT:

                View text_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false);
                return new ReplyTextViewHolder(text_view, mActivity,  mHasTopMargin, mItemClickListener);

            default:

                // An unknown reply gets a bare View built on the activity, with no content.
                return new UnknownViewHolder(new View(mActivity));

        }
    }

    @Override
    public void setOnItemClickListener(com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        // Holders receive the listener at creation, so set it before the list is first laid out.
        mItemClickListener = onItemClickListener;
    }
}
