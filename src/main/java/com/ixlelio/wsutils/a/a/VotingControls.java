package com.ixlelio.wsutils.a.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;

/**
 * Shows the voting controls of a message row: the score and the user's own vote. The row's vote
 * buttons send action 0 (up) and 1 (down) once setVotingClickListeners is called. A row without
 * the controls (no voting_layout) is left as it is.
 */
public class VotingControls {

    private static final String TAG = VotingControls.class.getName();

    private View mVoteUp;
    private View mVoteDown;
    private boolean mVotingEnabled;

    public VotingControls(View itemView, Message message) {
        View votingLayout = itemView.findViewById(R.id.voting_layout);
        mVoteUp = itemView.findViewById(R.id.vote_up_layout);
        mVoteDown = itemView.findViewById(R.id.vote_down_layout);
        mVotingEnabled = message.isVotingEnabled();

        if (votingLayout == null) {
            return;
        }

        if (!mVotingEnabled) {
            votingLayout.setVisibility(View.GONE);
            return;
        }
        votingLayout.setVisibility(View.VISIBLE);

        TextView score = itemView.findViewById(R.id.score);
        if (score != null) {
            score.setText(String.valueOf(message.getScore()));
        }

        ImageView voteUpIcon = itemView.findViewById(R.id.vote_up);
        ImageView voteDownIcon = itemView.findViewById(R.id.vote_down);
        if (voteUpIcon != null) {
            com.ixlelio.gntutils.ThemeUtils.setIconColor(voteUpIcon, R.drawable.icon_vote_up);
            voteUpIcon.setAlpha(message.getVote() == Message.UPVOTED ? 1f : 0.4f);
        }
        if (voteDownIcon != null) {
            com.ixlelio.gntutils.ThemeUtils.setIconColor(voteDownIcon, R.drawable.icon_vote_down);
            voteDownIcon.setAlpha(message.getVote() == Message.DOWNVOTED ? 1f : 0.4f);
        }

        // The vote the user has given takes no second tap; the other one can change it.
        if (mVoteUp != null) {
            mVoteUp.setEnabled(message.getVote() != Message.UPVOTED);
        }
        if (mVoteDown != null) {
            mVoteDown.setEnabled(message.getVote() != Message.DOWNVOTED);
        }
    }

    public void setVotingClickListeners(final com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener listener, final int position) {
        if (!mVotingEnabled || listener == null) {
            return;
        }
        if (mVoteUp != null) {
            mVoteUp.setOnClickListener(v -> listener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_VOTE_UP, position));
        }
        if (mVoteDown != null) {
            mVoteDown.setOnClickListener(v -> listener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_VOTE_DOWN, position));
        }
    }
}
