/*
 * Shows a thread of Message and Reply objects in a RecyclerView. getItemViewType maps each item's
 * type string to one of four private row types and turns sponsored messages into ad rows.
 * onCreateViewHolder then inflates the matching layout and holder, passing in the margin flag and
 * the click listener held at that moment. Anything unrecognised becomes an empty placeholder row.
 * Filtering is not supported, and ids come from each item's hashCode. The activity, margin flag
 * and listener are protected so that subclasses can use them.
 */
package com.ixlelio.wsutils.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.a.BaseRecyclerAdapter;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.UnknownViewHolder;
import com.ixlelio.wsutils.a.b.SponsorViewHolder;
import com.ixlelio.wsutils.a.b.MessageViewHolder;
import com.ixlelio.wsutils.a.b.SysMessageViewHolder;
import com.ixlelio.wsutils.a.b.TextMessageViewHolder;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

import java.util.ArrayList;

public class MessageAdapter extends BaseRecyclerAdapter {
    /**
     * Action codes, numbered separately from the private row types below.
     */
    public static final int ACTION_VOTE_UP = 0;
    public static final int ACTION_VOTE_DOWN = 1;
    public static final int ACTION_SETTINGS = 2;
    public static final int ACTION_LAUNCH_PROFILE = 3;
    public static final int ACTION_IMAGE_SHOW = 5;
    public static final int ACTION_IMAGE_HIDE = 6;
    public static final int ACTION_HIDE_SYS = 7;
    public static final int ACTION_URL = 8;
    public static final int ACTION_PAGE = 9;
    public static final int ACTION_APP = 10;
    public static final int ACTION_FUNCTION = 11;

    private static final String TAG = MessageAdapter.class.getName();
    /**
     * Row types returned by getItemViewType, where -1 stands for anything unrecognised.
     */
    private static final int SYS = 0;
    private static final int PIC = 1;
    private static final int TEXT = 2;
    private static final int AD = 3;
    private static final int CHALLENGE = 4;

    protected com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    protected boolean mHasTopMargin;
    protected OnItemClickListener mItemClickListener;

    public MessageAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String pFilter) {
        // Returns null instead of a list, whatever the filter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // While the position is in range, the id is the item's hashCode, so equal items share an
        // id. Out of range, or with no list, the base class decides.
        if (mObjects != null && mObjects.size() > position) {
            return mObjects.get(position).hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (mObjects.get(position) instanceof Message) {
            Message message = (Message) mObjects.get(position);
            // Sponsored messages are checked before the type string, so an ad row takes precedence
            // over SYS, PIC or TXT.
            if (message.isSponsored())
                return AD;

            switch (message.getType()) {
                case "SYS":
                    return SYS;
                case "PIC":
                    return PIC;
                case "TXT":
                    return TEXT;
                default:
                    return -1;
            }
        } else if (mObjects.get(position) instanceof Reply) {
            // Replies have no sponsored check and no SYS case, so a Reply of type "SYS" gets -1
            // and an empty row.
            switch (((Reply) mObjects.get(position)).getType()) {
                case "PIC":
                    return PIC;
                case "TXT":
                    return TEXT;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case SYS:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_system_item, parent, false);
                return new SysMessageViewHolder(itemView, mHasTopMargin, mItemClickListener);
            case PIC:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_pic, parent, false);
                return new MessageViewHolder(itemView, mHasTopMargin, mItemClickListener);
            case TEXT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
                return new TextMessageViewHolder(itemView, mHasTopMargin, mItemClickListener);
            case AD:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_ad_item, parent, false);
                return new SponsorViewHolder(itemView, mHasTopMargin, mItemClickListener);
            default:
                // Covers -1 from getItemViewType with a bare View that has nothing bound to it.
                return new UnknownViewHolder(new View(mActivity));
        }
    }

    /**
     * The listener is read only when holders are created, so set it before rows appear.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
