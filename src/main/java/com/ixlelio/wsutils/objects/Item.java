/*
 * Holds one order line as plain data. It is set through the five-argument constructor or left at
 * the empty defaults of the no-argument one, then read through getters that turn null strings into
 * empty ones. Only the amount can change afterwards.
 */
package com.ixlelio.wsutils.objects;

/**
 * One line of an order: a content item, its amount and its total price on an order date.
 */
public class Item {

    private static final String TAG = Item.class.getName();

    private String content_id = "";
    private String title = "";
    private String order_date = "";
    private String total_price = "";
    private int amount = 0;

    public Item() {
    }

    /**
     * Amount comes before totalPrice here, unlike in the field list. Prices and dates are stored
     * as the strings passed in, unchecked, and null arguments are kept until a getter maps them to
     * empty.
     */
    public Item(String contentId, String title, String orderDate, int amount, String totalPrice) {
        this.content_id = contentId;
        this.title = title;
        this.order_date = orderDate;
        this.amount = amount;
        this.total_price = totalPrice;
    }

    public String getContentId() {
        return content_id == null ? "" : content_id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getOrderDate() {
        return order_date == null ? "" : order_date;
    }

    public String getTotalPrice() {
        return total_price == null ? "" : total_price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "Item {" +
                "content_id='" + content_id + '\'' +
                ", title='" + title + '\'' +
                ", order_date='" + order_date + '\'' +
                ", total_price='" + total_price + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
