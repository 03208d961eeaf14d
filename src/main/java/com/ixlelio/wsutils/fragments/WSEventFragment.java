/*
 * The event screen built on WSContentFragment: it supplies its own layout, wires the calendar
 * button in initView and adds a date line after the base fields in showContent. The date text and
 * the calendar intent both read getCreated as the start and getEnddate as the end through
 * DateTimeUtils.parse. A null parse result counts as a missing date in both.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;

import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.d.DateTimeUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

import java.text.DateFormat;
import java.util.Date;

/**
 * One event: picture, title, place, start and end, description; a button hands it to the
 * calendar app. The event is given or read by its id.
 */
public class WSEventFragment extends WSContentFragment {
    private static final String TAG = WSEventFragment.class.getName();

    public static WSEventFragment newInstance(Content content, boolean hasTopMargin) {
        return withContent(new WSEventFragment(), content, hasTopMargin);
    }

    public static WSEventFragment newInstance(String contentId, boolean hasTopMargin) {
        return withContentId(new WSEventFragment(), contentId, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_event;
    }

    @Override
    protected void initView() {
        super.initView();
        mView.findViewById(R.id.button_calendar).setOnClickListener(v -> addToCalendar());
    }

    @Override
    protected void showContent() {
        super.showContent();
        // Runs after the base fields are filled, for content given directly and for content read
        // by id alike.
        com.ixlelio.gntutils.Utils.setText(mView.findViewById(R.id.date), getDateText());
    }

    /**
     * Start and end in the device's format; a missing one is left out.
     */
    private String getDateText() {
        // The created value is used as the event's start.
        Date start = DateTimeUtils.parse(mContent.getCreated());
        Date end = DateTimeUtils.parse(mContent.getEnddate());
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        if (start != null && end != null) {
            // With both dates the text is start, an en dash, then end, each with a medium date and
            // a short time.
            return format.format(start) + " – " + format.format(end);
        }
        // With only one date, that one is shown alone. With neither, the text is empty.
        return start != null ? format.format(start) : end != null ? format.format(end) : "";
    }

    private void addToCalendar() {
        // The button can be tapped before content requested by id has arrived, and then it does
        // nothing.
        if (mContent == null) {
            return;
        }
        // The subtitle is what goes in as the event location.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, mContent.getTitle())
                .putExtra(CalendarContract.Events.DESCRIPTION, mContent.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, mContent.getSubtitle());
        Date start = DateTimeUtils.parse(mContent.getCreated());
        Date end = DateTimeUtils.parse(mContent.getEnddate());
        // Begin and end times are added only for dates that parsed, as epoch milliseconds.
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        // With no app to take the insert intent, a toast is shown instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(mActivity, getString(R.string.other_error));
        }
    }
}
