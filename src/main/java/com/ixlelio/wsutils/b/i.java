package com.ixlelio.wsutils.b;

/**
 * The store details of one product (SKU) as Play's billing service reports them. Only the price is
 * read; the billing stand-in's inventory holds no SKU details, so none is ever made.
 */
public class i {
    private static final String TAG = "com.ixlelio.wsutils.b.i";

    private String mPrice;

    public String getPrice() {
        return mPrice;
    }
}
