/*
 * Holds one voucher as Gson fills it from server JSON: public id, title, description, points and
 * the redeemed flag; the string getters turn a null field into "".
 */
package com.ixlelio.wsutils.objects;

/**
 * A voucher of the app that the user can redeem for points.
 */
public class Voucher {

    private static final String TAG = Voucher.class.getName();

    private String public_id = "";
    private String title = "";
    private String description = "";
    private int points = 0;
    private boolean redeemed = false;

    public String getPublicId() {
        return public_id == null ? "" : public_id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public int getPoints() {
        return points;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    /**
     * The one setter, so the redeemed flag is the only field that changes after parsing.
     */
    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }
}
