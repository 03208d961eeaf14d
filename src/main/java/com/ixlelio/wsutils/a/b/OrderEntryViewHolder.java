/*
 * Fills an order row from either an Item or a Content, chosen by runtime type. An Item supplies
 * its own amount, order date and total price. A Content is priced by getTotalPrice from its price
 * and the amount string given to the constructor. With a listener set, row and delete clicks
 * report the adapter position read at click time; without one, the delete button is hidden. Any
 * exception in binding is printed, and views not yet set keep their earlier content.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Item;

import java.util.Locale;

/**
 * Row of an order being put together: an order line (Item) with its amount, date and total, or a
 * product (Content) with the amount the adapter was given. The delete button shows only when a
 * listener is set and reports ShopAdapter.ACTION_DELETE.
 */
public class OrderEntryViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = OrderEntryViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener mItemClickListener;
    /**
     * One amount string is shared by every product row this holder binds. Null counts as one
     * piece.
     */
    private String mAmount;

    private TextView mTitle;
    private TextView mOrderDate;
    private TextView mPrice;
    private View mDeleteButton;

    public OrderEntryViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener listener, String amount) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = listener;
        mAmount = amount;

        mTitle = itemView.findViewById(R.id.title);
        mOrderDate = itemView.findViewById(R.id.order_date);
        mPrice = itemView.findViewById(R.id.price);
        mDeleteButton = itemView.findViewById(R.id.delete_button);
    }

    /**
     * The price of amount pieces: "2,50" and "3" give "7.50" (in a locale with a decimal comma
     * "7,50"). An unreadable price or amount gives "".
     */
    public static String getTotalPrice(String price, String amount) {
        try {
            // Commas become dots so that "2,50" and "2.50" both parse, giving 2.5 × 3 = 7.5. A
            // null price throws NullPointerException and an amount like "1.5" throws
            // NumberFormatException; both are caught below.
            float total = Float.parseFloat(price.replace(",", ".")) * Integer.parseInt(amount);
            return String.format(Locale.getDefault(), "%.2f", total);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            if (object instanceof Item) {
                Item item = (Item) object;
                mTitle.setText(mActivity.getString(R.string.order_amount, item.getAmount(), item.getTitle()));
                com.ixlelio.gntutils.Utils.setText(mOrderDate, item.getOrderDate());
                mPrice.setText(item.getTotalPrice());
            } else if (object instanceof Content) {
                Content content = (Content) object;
                // A null amount counts as a single piece.
                String amount = mAmount != null ? mAmount : "1";
                // If the amount does not parse, the title shows 1 piece, while getTotalPrice
                // receives the same unreadable string and returns "", so the price stays empty.
                int pieces = 1;
                try {
                    pieces = Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mTitle.setText(mActivity.getString(R.string.order_amount, pieces, content.getTitle()));
                // Products carry no order date, so the view is collapsed.
                mOrderDate.setVisibility(View.GONE);
                mPrice.setText(getTotalPrice(content.getPrice(), amount));
            }

            // Listener presence decides both whether the delete button shows and whether any
            // clicks are wired.
            if (mItemClickListener != null) {
                mDeleteButton.setVisibility(View.VISIBLE);
                // ShopAdapter's onActionClick takes the position before the action constant. The
                // position is read when clicked and is -1 if the row is already being removed.
                mDeleteButton.setOnClickListener(v -> mItemClickListener.onActionClick(v, getAdapterPosition(), com.ixlelio.wsutils.a.ShopAdapter.ACTION_DELETE));
                itemView.setOnClickListener(v -> mItemClickListener.onItemClick(v, getAdapterPosition()));
            } else {
                mDeleteButton.setVisibility(View.GONE);
            }

            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            // The failure is printed and nothing else happens, so the row keeps whatever had been
            // set before the exception.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
    }
}
