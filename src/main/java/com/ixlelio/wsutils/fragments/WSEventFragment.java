package com.ixlelio.wsutils.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One event: picture, title, place, start and end, description; a button hands it to the
 * calendar app. The event is given or read by its id.
 */
public class WSEventFragment extends WSBaseFragment {
    private static final String TAG = WSEventFragment.class.getName();

    /**
     * How the server writes dates.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    private Content mContent;
    private String mContentId = "";
    private boolean mHasTopMargin = false;

    private View mView;

    public static WSEventFragment newInstance(Content content, boolean hasTopMargin) {
        WSEventFragment fragment = new WSEventFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    public static WSEventFragment newInstance(String contentId, boolean hasTopMargin) {
        WSEventFragment fragment = new WSEventFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_event, container, false);
        mScrollView = mView.findViewById(R.id.scroll_view);
        mView.findViewById(R.id.button_calendar).setOnClickListener(v -> addToCalendar());
        if (mHasTopMargin) {
            try {
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            showContent();
        } else if (!mContentId.isEmpty()) {
            getContent();
        }
        return mView;
    }

    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.b_2.a_2<Content>() {
            @Override
            public void onSuccess(Content content) {
                if (content != null && isAdded()) {
                    mContent = content;
                    showContent();
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Event not read: " + error);
            }
        });
    }

    private void showContent() {
        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
        com.ixlelio.gntutils.a_2.setText(mView.findViewById(R.id.subtitle), mContent.getSubtitle());
        com.ixlelio.gntutils.a_2.setText(mView.findViewById(R.id.date), getDateText());
        ((TextView) mView.findViewById(R.id.text)).setText(Html.fromHtml(
                mContent.getContent().isEmpty() ? mContent.getDescription() : mContent.getContent()));
        com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, (ImageView) mView.findViewById(R.id.image), mContent.getImage(), null);
    }

    /**
     * Start and end in the device's format; a missing one is left out.
     */
    private String getDateText() {
        Date start = parse(mContent.getCreated());
        Date end = parse(mContent.getEnddate());
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        if (start != null && end != null) {
            return format.format(start) + " – " + format.format(end);
        }
        return start != null ? format.format(start) : end != null ? format.format(end) : "";
    }

    private static Date parse(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private void addToCalendar() {
        if (mContent == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, mContent.getTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, mContent.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, mContent.getSubtitle());
        Date start = parse(mContent.getCreated());
        Date end = parse(mContent.getEnddate());
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(mActivity, getString(R.string.other_error));
        }
    }
}
