package com.ixlelio.wsutils.fragments;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * A person: picture, name, role and biography. The person is given or read by the content id.
 */
public class WSPersonBioFragment extends WSContentFragment {
    private static final String TAG = WSPersonBioFragment.class.getName();

    public static WSPersonBioFragment newInstance(Content content, boolean hasTopMargin) {
        return withContent(new WSPersonBioFragment(), content, hasTopMargin);
    }

    public static WSPersonBioFragment newInstance(String contentId, boolean hasTopMargin) {
        return withContentId(new WSPersonBioFragment(), contentId, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_person_bio;
    }
}
