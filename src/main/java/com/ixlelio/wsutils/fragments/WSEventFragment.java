package com.ixlelio.wsutils.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;

import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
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
public class WSEventFragment extends WSContentFragment {
    private static final String TAG = WSEventFragment.class.getName();

    /**
     * How the server writes dates.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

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
        com.ixlelio.gntutils.a_2.setText(mView.findViewById(R.id.date), getDateText());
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
