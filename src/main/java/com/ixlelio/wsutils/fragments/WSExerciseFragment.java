/*
 * Adds to WSContentFragment's display of a content item: it supplies the exercise layout and,
 * after the base class has filled the shared views, adds one numbered checkbox per subcontent
 * entry to the steps container.
 */
package com.ixlelio.wsutils.fragments;

import android.text.Html;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * A task: picture, title and instructions, and its steps (the subcontent), which the user ticks
 * off.
 */
public class WSExerciseFragment extends WSContentFragment {
    private static final String TAG = WSExerciseFragment.class.getName();

    public static WSExerciseFragment newInstance(Content content, boolean hasTopMargin) {
        return withContent(new WSExerciseFragment(), content, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_exercise;
    }

    @Override
    protected void showContent() {
        super.showContent();
        LinearLayout steps = mView.findViewById(R.id.steps);
        int number = 1;
        for (Content step : mContent.getSubcontent()) {
            CheckBox box = new CheckBox(mActivity);
            // Numbering starts at 1 and follows subcontent order, so a third step titled "Rinse"
            // reads "3. Rinse". String concatenation turns the parsed HTML title into plain text,
            // which drops its styling.
            box.setText(number++ + ". " + Html.fromHtml(step.getTitle()));
            steps.addView(box);
        }
    }
}
