/*
 * Shows the sender of the Message given to newInstance: a screen name and a round picture, set
 * once in onCreateView with no request of its own. Both parts fall back to defaults when the
 * message or its data is missing.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelio.gntutils.external.CircleImageView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Message;
import com.squareup.picasso.Picasso;

/**
 * The sender of a message: picture and screen name. A sender without a screen name shows as
 * anonymous.
 */
public class WSChatProfile extends WSBaseFragment {

    private static final String TAG = WSChatProfile.class.getName();

    private Message mMessage;

    public static WSChatProfile newInstance(Message message) {
        WSChatProfile fragment = new WSChatProfile();
        fragment.mMessage = message;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_profile, container, false);
        CircleImageView image = view.findViewById(R.id.image);
        TextView name = view.findViewById(R.id.name);

        // A null message or an empty screen name shows the anonymous label.
        if (mMessage == null || mMessage.getUser_From_Screenname().isEmpty()) {
            name.setText(R.string.chat_profile_anonymous);
        } else {
            name.setText(mMessage.getUser_From_Screenname());
        }

        // A sender id of 0 counts as no user, so the placeholder is set without loading anything.
        if (mMessage != null && mMessage.getUser_Id_From() != 0) {
            // The message's own sender image is used first, and getUserImage only when that is
            // empty. Picasso shows the placeholder while loading.
            String picture = !mMessage.getUser_from_image().isEmpty() ? mMessage.getUser_from_image() : mMessage.getUserImage();
            Picasso.get().load(picture).placeholder(R.drawable.user_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.user_placeholder);
        }
        return view;
    }
}
