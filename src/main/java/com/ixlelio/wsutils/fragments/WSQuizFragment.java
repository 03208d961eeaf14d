/*
 * Builds the quiz's views in code: a text line for each question, followed by a button for each of
 * its answers, all added to one LinearLayout. The buttons of one question share a list, so a tap
 * disables only that question's answers. answer sends the vote through the answer's Voting object.
 * On success it stores the returned count, and showCounts writes the counts onto the buttons; on
 * error the buttons are enabled again.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;

import java.util.ArrayList;

/**
 * A quiz: its questions (the content's subcontent), each with its answers (the question's
 * subcontent) as buttons. A tap votes for the answer on the server; the question then shows how
 * many chose each answer. The quiz is the "content" extra of the screen that hosts it.
 */
public class WSQuizFragment extends WSBaseFragment {
    private static final String TAG = WSQuizFragment.class.getName();

    private Content mContent;

    private View mView;

    public static WSQuizFragment newInstance() {
        return new WSQuizFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_quiz, container, false);
        mScrollView = mView.findViewById(R.id.scroll_view);
        // The extra is read only while no content is set, and it must be JSON in the Content shape
        // that Gson fills.
        if (mContent == null && mActivity.getIntent() != null && mActivity.getIntent().getStringExtra("content") != null) {
            mContent = new Gson().fromJson(mActivity.getIntent().getStringExtra("content"), Content.class);
        }
        // Without a content the layout stays without questions.
        if (mContent != null) {
            showQuiz(inflater);
        }
        return mView;
    }

    private void showQuiz(LayoutInflater inflater) {
        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
        com.ixlelio.gntutils.Utils.setText(mView.findViewById(R.id.description), mContent.getDescription());
        LinearLayout questions = mView.findViewById(R.id.questions);
        for (Content question : mContent.getSubcontent()) {
            TextView questionText = new TextView(mActivity);
            questionText.setText(Html.fromHtml(question.getTitle()));
            questionText.setTextSize(18);
            // 16 dp of space above each question and 8 dp below it.
            questionText.setPadding(0, com.ixlelio.gntutils.Utils.convertDpToPixel(16), 0, com.ixlelio.gntutils.Utils.convertDpToPixel(8));
            questions.addView(questionText);
            // One list per question; the click lambdas below capture it.
            final ArrayList<Button> answerButtons = new ArrayList<>();
            for (final Content answer : question.getSubcontent()) {
                final Button button = new Button(mActivity);
                button.setAllCaps(false);
                // Answer titles are set as plain text, unlike question titles, which go through
                // Html.fromHtml.
                button.setText(answer.getTitle());
                button.setOnClickListener(v -> answer(question, answer, answerButtons));
                answerButtons.add(button);
                questions.addView(button);
            }
        }
    }

    private void answer(final Content question, final Content answer, final ArrayList<Button> answerButtons) {
        for (Button button : answerButtons) {
            button.setEnabled(false);
        }
        answer.getVoting().vote(getContext(), new WsApi.Callback() {
            @Override
            public void onSuccess(Interaction result) {
                // The answer's Voting object is updated before the isAdded check, so the model
                // holds the new count even if the view has gone.
                answer.getVoting().setCount(result.getCount());
                answer.getVoting().setVoted(1);
                if (isAdded()) {
                    // After success the buttons stay disabled, so each question takes one answer
                    // while this view lives.
                    showCounts(question, answerButtons);
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Answer not sent: " + error);
                if (isAdded()) {
                    for (Button button : answerButtons) {
                        button.setEnabled(true);
                    }
                    ToastUtils.showToast(mActivity, getString(R.string.other_error));
                }
            }
        });
    }

    private void showCounts(Content question, ArrayList<Button> answerButtons) {
        ArrayList<Content> answers = question.getSubcontent();
        // Button i belongs to answer i because the buttons were added in subcontent order; the
        // loop stops at the shorter of the two lists. Only the tapped answer got a new count from
        // the server, so the others show the counts they already held.
        for (int i = 0; i < answers.size() && i < answerButtons.size(); i++) {
            answerButtons.get(i).setText(getString(R.string.quiz_answer_count, answers.get(i).getTitle(),
                    answers.get(i).getVoting().getCount()));
        }
    }
}
