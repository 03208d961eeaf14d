package com.ixlelio.wsutils.objects;

/**
 * One line of an order: a content item, its amount and its total price on an order date.
 */
public class Item {

    private static final String TAG = Item.class.getName();

    private String content_id = "";
    private String order_date = "";
    private String total_price = "";
    private int amount = 0;

    public String getContentId() {
        return content_id == null ? "" : content_id;
    }

    public String getOrderDate() {
        return order_date == null ? "" : order_date;
    }

    public String getTotalPrice() {
        return total_price == null ? "" : total_price;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "Item {" +
                "content_id='" + content_id + '\'' +
                ", order_date='" + order_date + '\'' +
                ", total_price='" + total_price + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
