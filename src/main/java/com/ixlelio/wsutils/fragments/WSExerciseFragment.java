package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * A task: picture, title and instructions, and its steps (the subcontent), which the user ticks
 * off.
 */
public class WSExerciseFragment extends WSBaseFragment {
    private static final String TAG = WSExerciseFragment.class.getName();

    private Content mContent;
    private boolean mHasTopMargin = false;

    public static WSExerciseFragment newInstance(Content content, boolean hasTopMargin) {
        WSExerciseFragment fragment = new WSExerciseFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise, container, false);
        mScrollView = view.findViewById(R.id.scroll_view);
        if (mHasTopMargin) {
            try {
                view.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
            ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(
                    mContent.getContent().isEmpty() ? mContent.getDescription() : mContent.getContent()));
            com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, (ImageView) view.findViewById(R.id.image), mContent.getImage(), null);
            LinearLayout steps = view.findViewById(R.id.steps);
            int number = 1;
            for (Content step : mContent.getSubcontent()) {
                CheckBox box = new CheckBox(mActivity);
                box.setText(number++ + ". " + Html.fromHtml(step.getTitle()));
                steps.addView(box);
            }
        }
        return view;
    }
}
