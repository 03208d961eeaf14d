package com.ixlelio.wsutils.d.b;

import android.content.Context;

/**
 * An item that can stand in as a sponsor.
 */
public interface SponsorInterface {

    /**
     * A sample sponsor filled with fixed values.
     */
    SponsorInterface getTestSponsor(Context context);
}
