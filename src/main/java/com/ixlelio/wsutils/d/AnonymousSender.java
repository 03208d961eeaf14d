package com.ixlelio.wsutils.d;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

/**
 * Fills in what a row can tell of an anonymous sender, who has no name or picture: how far away
 * the message was written, when the server sends a distance. Rows of named senders do not use it.
 */
public class AnonymousSender {

    private static final String TAG = AnonymousSender.class.getName();

    public AnonymousSender(View itemView, Message message) {
        showDistance(itemView, message.getDistance());
    }

    public AnonymousSender(View itemView, Reply reply) {
        showDistance(itemView, reply.getDistance());
    }

    private static void showDistance(View itemView, String distance) {
        TextView distanceView = itemView.findViewById(R.id.distance);
        if (distanceView == null) {
            return;
        }
        if (distance.isEmpty()) {
            distanceView.setVisibility(View.GONE);
        } else {
            distanceView.setText(distance);
            distanceView.setVisibility(View.VISIBLE);
        }
    }
}
