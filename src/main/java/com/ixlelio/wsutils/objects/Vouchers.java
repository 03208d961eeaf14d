/*
 * Wraps the voucher list read by Gson; getVouchers gives a new empty list when the JSON left it
 * null.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The vouchers of an app.
 */
public class Vouchers {

    private static final String TAG = Vouchers.class.getName();

    private ArrayList<Voucher> vouchers = new ArrayList<>();

    public ArrayList<Voucher> getVouchers() {
        return vouchers == null ? new ArrayList<>() : vouchers;
    }
}
