/*
 * Drives the points area of a screen. On construction it fetches the point total from WSApi and
 * writes it into the total view. update() later sets a new-points text and flips the area from the
 * total to that text. Once that flip finishes, a Handler waits 3000 ms and runs mRunnable, which
 * flips back and writes the total that update() stored in mPoints. Failures are caught and printed
 * rather than thrown, so a missing view leaves the area as it was.
 */
package com.ixlelio.wsutils.base;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.b.AnimationUtils;
import com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Points;

/**
 * Shows the point total in the points form and, after update, briefly flips to the newly earned
 * points before flipping back to a total. Nothing is shown or styled unless
 * LocalSettings.getInstance().isPointsApp() is true.
 */
public class PointsHelper {

    private static final String TAG = "com.ixlelio.wsutils.base.PointsHelper";
    private TextView mTotalPoints, mNewPoints;
    private View mRootView;
    private Context mContext;
    /**
     * Total set by update() and shown by mRunnable after the flip back; getPoints() does not write
     * it.
     */
    private int mPoints;
    /**
     * Created anew in showTotalPoints() each time a flip to new points completes, and null until
     * the first such flip.
     */
    private Handler mHandler;
    // Flips back from the new points to the updated total
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AnimationUtils.flipAnimation(mRootView, mNewPoints, mTotalPoints, true, () -> {
                    // A count of 1 picks the singular string and any other count the plural, so an
                    // mPoints of 5 is formatted with num_points.
                    String points = mPoints == 1 ? mContext.getString(R.string.num_point, mPoints) : mContext.getString(R.string.num_points, mPoints);
                    mTotalPoints.setText(points);
                    mTotalPoints.setVisibility(View.VISIBLE);
                    mNewPoints.setVisibility(View.GONE);
                    // Clears any copy of this runnable still queued on the current mHandler.
                    mHandler.removeCallbacks(mRunnable);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The view must contain points_form_layout, total_points and new_points, because they are
     * looked up before init() shows and styles them.
     */
    PointsHelper(@NonNull View view) {
        mContext = view.getContext();
        mRootView = view.findViewById(R.id.points_form_layout);
        mTotalPoints = (TextView) view.findViewById(R.id.total_points);
        mNewPoints = (TextView) view.findViewById(R.id.new_points);

        // init() starts a network request, so the total text is filled in asynchronously after the
        // constructor returns.
        init();
    }

    private void init() {
        try {
            // When this is false, the root view's visibility and the colours stay as the layout
            // defines them, and no request is made.
            if (LocalSettings.getInstance().isPointsApp()) {
                mRootView.setVisibility(View.VISIBLE);

                getPoints();

                mTotalPoints.setTextColor(ThemeUtils.getAppBarTitleColor());
                // The new-points view takes the title colour as its background and the background
                // colour as its text, the reverse of the usual pairing.
                mNewPoints.setBackgroundColor(ThemeUtils.getTitleTextColor(mContext));
                mNewPoints.setTextColor(ThemeUtils.getBackgroundColor(mContext));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPoints(@NonNull Points sPoints) {
        try {
            // Only the app field of the response is shown; a value of 1 picks the singular string.
            int points = sPoints.getApp();
            String pointsText = sPoints.getApp() == 1 ? mContext.getString(R.string.num_point, points) : mContext.getString(R.string.num_points, points);
            mTotalPoints.setText(pointsText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewPoints() {
        // flipAnimation runs the callback after the flip, so the 3000 ms delay starts only once
        // the new points are on screen.
        AnimationUtils.flipAnimation(mRootView, mTotalPoints, mNewPoints, true, () -> showTotalPoints());
    }

    private void showTotalPoints() {
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 3000);
    }

    public void getPoints() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // The request asks for the points of this app's id, as read by App.readAppID.
        params.put("target_subapp_id", App.readAppID(mContext));

        WSApi.getPoints(mContext, params, new ResultCallback<Points>() {

            @Override
            public void onError(@Nullable VolleyError e) {
                // Errors are only logged, so the total keeps its previous text.
                if (e != null) Logger.e(TAG, e);
            }

            @Override
            public void onSuccess(@NonNull Points sPoints) {
                setPoints(sPoints);
            }
        });
    }

    public void removeHandler() {
        try {
            // Cancels a queued flip back so mRunnable will not run; if the new points are still
            // showing, they stay showing.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            // Both views get the plural string for 0, and mPoints is left unchanged.
            mTotalPoints.setText(mContext.getString(R.string.num_points, 0));
            mNewPoints.setText(mContext.getString(R.string.num_points, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pNewPoints is the number shown as new points, and pTotalPoints becomes the total shown
     * after the flip back. A first argument of 0 or less does nothing: there is no flip and mPoints is
     * unchanged.
     */
    public void update(final int pNewPoints, final int pTotalPoints) {
        Logger.d(TAG, "Total points: " + pNewPoints);
        if (pNewPoints <= 0) return;

        try {
            // Stored now but displayed only when mRunnable flips back, about 3000 ms after the
            // flip to new points completes.
            mPoints = pTotalPoints;

            String points = pNewPoints == 1 ?
                    mContext.getString(R.string.new_point, pNewPoints) :
                    mContext.getString(R.string.new_points, pNewPoints);

            mNewPoints.setText(points);
            mTotalPoints.setVisibility(View.VISIBLE);

            showNewPoints();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
