package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The sponsors an app shows in its info view.
 */
public class InfoView {

    private static final String TAG = InfoView.class.getName();

    private ArrayList<Sponsor> sponsors = new ArrayList<>();

    public ArrayList<Sponsor> getSponsors() {
        return sponsors;
    }
}
