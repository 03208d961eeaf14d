/*
 * Reads the user through User.getUser when the view is created and fills the picture, the header
 * name and three edit fields from it. save compares the trimmed fields with the last user read and
 * sends each change in its own putUserFields call, chained so each starts only after the one
 * before succeeded; after the last one the user is read again. Delete asks for confirmation, calls
 * deleteMe, then clears the session, calls User.deleteUser and finishes the activity.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.User;

import java.util.ArrayList;

/**
 * The logged-in user's profile from the server (getMe): picture and names. Changed names are saved
 * with putUserFields; the account can be deleted (deleteMe), which also ends the session.
 */
public class WSUserProfile extends WSBaseFragment {
    private static final String TAG = WSUserProfile.class.getName();

    /**
     * The field types of WSApi.putUserFields.
     */
    private static final int FIRSTNAME = 0;
    private static final int LASTNAME = 1;
    private static final int SCREENNAME = 2;

    /**
     * The user last read; save compares against it and does nothing until one has been read.
     */
    private User mUser;

    private View mView;
    private ImageView mImage;
    private TextView mName;
    private EditText mFirstname;
    private EditText mLastname;
    private EditText mScreenname;
    private View mSaveButton;

    public static WSUserProfile newInstance() {
        return new WSUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // mScrollView is a base fragment field; it is pointed at this layout's scroll view here.
        mScrollView = mView.findViewById(R.id.scroll_view);
        mImage = mView.findViewById(R.id.user_image);
        mName = mView.findViewById(R.id.user_name);
        mFirstname = mView.findViewById(R.id.firstname);
        mLastname = mView.findViewById(R.id.lastname);
        mScreenname = mView.findViewById(R.id.screenname);
        mSaveButton = mView.findViewById(R.id.button_save);
        mSaveButton.setOnClickListener(v -> save());
        mView.findViewById(R.id.button_delete).setOnClickListener(v -> confirmDelete());
        // Read on every view creation, so coming back to the screen shows the server's current
        // values.
        getUser();
        return mView;
    }

    private void getUser() {
        User.getUser(mActivity, new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null && isAdded()) {
                    mUser = user;
                    showUser();
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "User not read: " + error);
                if (isAdded()) {
                    ToastUtils.showToast(mActivity, getString(R.string.other_error));
                }
            }
        });
    }

    private void showUser() {
        // The header shows the screen name, not the first and last name.
        mName.setText(mUser.getScreenname());
        mFirstname.setText(mUser.getFirstname());
        mLastname.setText(mUser.getLastname());
        mScreenname.setText(mUser.getScreenname());
        // An empty image address shows the bundled placeholder instead of starting a load.
        if (mUser.getProfileImage().isEmpty()) {
            mImage.setImageResource(R.drawable.user_placeholder);
        } else {
            com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, mImage, mUser.getProfileImage(), null);
        }
    }

    /**
     * Sends each changed name, one after the other, then reads the user again.
     */
    private void save() {
        // Before the first read there is nothing to compare against, so nothing is sent.
        if (mUser == null) {
            return;
        }
        // Each change is a pair: the field type as an Integer at index 0 and the new text as a
        // String at index 1.
        ArrayList<Object[]> changes = new ArrayList<>();
        addChange(changes, FIRSTNAME, mFirstname, mUser.getFirstname());
        addChange(changes, LASTNAME, mLastname, mUser.getLastname());
        addChange(changes, SCREENNAME, mScreenname, mUser.getScreenname());
        if (!changes.isEmpty()) {
            // The button stays disabled until the whole chain ends or a call fails.
            mSaveButton.setEnabled(false);
            sendChange(changes, 0);
        }
    }

    /**
     * An emptied field is never sent, so clearing a name keeps the saved one; a value equal to the
     * saved one after trimming is skipped too, so "Ann " over a saved "Ann" sends nothing.
     */
    private static void addChange(ArrayList<Object[]> changes, int type, EditText field, String saved) {
        String value = field.getText().toString().trim();
        if (!value.isEmpty() && !value.equals(saved)) {
            changes.add(new Object[]{type, value});
        }
    }

    private void sendChange(final ArrayList<Object[]> changes, final int index) {
        // An index past the end means every change went through.
        if (index >= changes.size()) {
            if (isAdded()) {
                mSaveButton.setEnabled(true);
                ToastUtils.showToast(mActivity, getString(R.string.profile_saved));
                // Reading again updates mUser, so the next save compares against the new values.
                getUser();
            }
            return;
        }
        Object[] change = changes.get(index);
        // Unpacked by position: the text from index 1, the field type from index 0.
        WSApi.putUserFields(getContext(), new ArrayMap<>(), (String) change[1], (Integer) change[0], new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The next change starts only after this one succeeds; the isAdded check happens
                // at the end step.
                sendChange(changes, index + 1);
            }

            @Override
            public void onError(VolleyError error) {
                // A failure stops the chain: changes sent before it stay saved, later ones are not
                // sent.
                Logger.e(TAG, "Profile not saved: " + error);
                if (isAdded()) {
                    mSaveButton.setEnabled(true);
                    ToastUtils.showToast(mActivity, getString(R.string.other_error));
                }
            }
        });
    }

    private void confirmDelete() {
        DialogUtils.createDeleteDialog(mActivity, getString(R.string.yes), getString(R.string.no),
                getString(R.string.profile_delete), getString(R.string.profile_delete_question), new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        // The dialog is closed before the request starts, so it doesn't stay open
                        // while deleteMe runs.
                        dialog.dismiss();
                        delete();
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void delete() {
        WSApi.deleteMe(getContext(), new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Session and local user are cleared even if the fragment has detached; only the
                // toast and finishing need it attached.
                com.ixlelio.wsutils.k.SessionManager.getInstance().clearSession();
                User.deleteUser(mActivity);
                if (isAdded()) {
                    ToastUtils.showToast(mActivity, getString(R.string.profile_deleted));
                    // The activity ends with RESULT_OK for whatever started it.
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.e(TAG, "Account not deleted: " + error);
                if (isAdded()) {
                    // On failure nothing is cleared, so the session stays as it was.
                    ToastUtils.showToast(mActivity, getString(R.string.other_error));
                }
            }
        });
    }
}
