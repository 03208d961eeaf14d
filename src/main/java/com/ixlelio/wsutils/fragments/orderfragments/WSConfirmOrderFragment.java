/*
 * Runs two screens, chosen in onCreateView by whether mContent was given. In confirm mode one
 * ShopAdapter row shows the product with its amount and total, and addToOrder reads the stored
 * order, appends an Item, writes it back and, if the write succeeds, opens the basket and finishes
 * the activity. In basket mode the stored order fills mOrder and the adapter in the same order.
 * removeItem therefore deletes by one position from mOrder, the stored copy and the rows alike,
 * and setBasket then recomputes the total, the empty view and the button. sendOrder posts mOrder
 * and, on success, deletes the stored order before leaving for the order history.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.a.b.OrderEntryViewHolder;
import com.ixlelio.wsutils.a.ShopAdapter;
import com.ixlelio.wsutils.a.SwipeForegroundCallback;
import com.ixlelio.wsutils.j.a.IconToast;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Item;
import com.ixlelio.wsutils.objects.Order;

/**
 * Two screens of ordering. With a product and an amount it confirms that line and adds it to the
 * order kept on the device (Order.writeOrder), then opens the basket. Without arguments it is the
 * basket: the kept order's lines, which a delete button or a swipe removes, its total, and a
 * button that sends the order (WsApi.sendOrder) and then shows the order history.
 */
public class WSConfirmOrderFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSConfirmOrderFragment.class.getName();

    /**
     * Non-null only in confirm mode, and its presence is what selects that mode.
     */
    private Content mContent;
    /**
     * The amount as text. addToOrder parses it with Integer.parseInt, so it must hold a whole
     * number.
     */
    private String mAmount;
    /**
     * When null, the order info line is left empty.
     */
    private String mOrderDate;

    /**
     * Used only in basket mode and null in confirm mode, and removeItem's null check depends on
     * that.
     */
    private Order mOrder;
    private ShopAdapter mAdapter;
    private TextView mTotalPrice;
    private TextView mEmptyView;
    private Button mOrderButton;

    public static WSConfirmOrderFragment newInstance(Content content, String amount, String orderDate, String startTime, String endTime) {
        WSConfirmOrderFragment fragment = new WSConfirmOrderFragment();
        fragment.mContent = content;
        fragment.mAmount = amount;
        fragment.mOrderDate = orderDate;
        return fragment;
    }

    /**
     * The basket.
     */
    public static WSConfirmOrderFragment newInstance() {
        return new WSConfirmOrderFragment();
    }

    private ShopAdapter.OnItemClickListener mOnItemClickListener = new ShopAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
        }

        @Override
        public void onActionClick(View view, int adapterPosition, int actionIcon) {
            // Only the delete icon acts. Any other icon is ignored.
            if (actionIcon == ShopAdapter.ACTION_DELETE) {
                removeItem(adapterPosition);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        try {
            TextView orderInfo = view.findViewById(R.id.order_info);
            mTotalPrice = view.findViewById(R.id.total_price);
            mEmptyView = view.findViewById(R.id.empty_view);
            mOrderButton = view.findViewById(R.id.order_button);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            if (mContent != null) {
                // Confirm one product: the row shows it with the chosen amount.
                mAdapter = new ShopAdapter(mActivity, ShopAdapter.ORDERED, false, mAmount);
                mAdapter.add(0, mContent);
                com.ixlelio.gntutils.Utils.setText(orderInfo, mOrderDate != null ? getString(R.string.order_for, mOrderDate) : "");
                mTotalPrice.setText(getString(R.string.order_total, OrderEntryViewHolder.getTotalPrice(mContent.getPrice(), mAmount)));
                // Confirm mode always has one row, so the empty view is hidden.
                mEmptyView.setVisibility(View.GONE);
                mOrderButton.setText(R.string.order_add);
                mOrderButton.setOnClickListener(v -> addToOrder());
            } else {
                mOrder = Order.readOrder(getContext());
                // With no stored order yet, an empty Order stands in so getItems, isEmpty and the
                // total still work.
                if (mOrder == null) mOrder = new Order();
                mAdapter = new ShopAdapter(mActivity, ShopAdapter.ORDERED, false);
                // The listener is set only in this mode, so delete icons act only in the basket.
                mAdapter.setOnItemClickListener(mOnItemClickListener);
                mAdapter.addAll(mOrder.getItems());
                orderInfo.setVisibility(View.GONE);
                mOrderButton.setText(R.string.order_send);
                mOrderButton.setOnClickListener(v -> sendOrder());
                // The swipe helper moves the foreground of its own row types only; an order line
                // moves as a whole.
                new ItemTouchHelper(new SwipeForegroundCallback(getContext(), 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        (viewHolder, direction, position) -> removeItem(position)) {
                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        // The default UI util moves the whole row view by dX.
                        getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Resets the whole row's offset so a recycled row is not drawn shifted.
                        getDefaultUIUtil().clearView(viewHolder.itemView);
                    }
                }).attachToRecyclerView(mRecyclerView);
                // Runs after the rows are added, so the total, the empty view and the button match
                // the order that was loaded.
                setBasket();
            }
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setBasket() {
        mTotalPrice.setText(getString(R.string.order_total, mOrder.getTotalPrice()));
        mEmptyView.setVisibility(mOrder.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty basket disables sending. sendOrder also checks isEmpty itself.
        mOrderButton.setEnabled(!mOrder.isEmpty());
    }

    private void removeItem(int position) {
        // A position of -1 or one past the last line is ignored, so the three lists stay the same
        // length.
        if (mOrder == null || position < 0 || position >= mOrder.getItems().size()) return;
        mOrder.deleteItem(position);
        // Written at once so a deletion outlives this screen.
        Order.writeOrder(getContext(), mOrder);
        mAdapter.remove(position);
        // Deleting by the same position works because the adapter was filled from mOrder.getItems
        // in the same order.
        mAdapter.notifyItemRemoved(position);
        setBasket();
    }

    private void addToOrder() {
        Order order = Order.readOrder(getContext());
        if (order == null) order = new Order();
        int amount = Integer.parseInt(mAmount);
        order.setAppId(App.readAppID(getContext()));
        order.addNewItem(new Item(mContent.getId(), mContent.getTitle(), mOrderDate, amount,
                OrderEntryViewHolder.getTotalPrice(mContent.getPrice(), mAmount)));
        // When the write fails, a failure toast shows and the screen stays open.
        if (Order.writeOrder(getContext(), order)) {
            new IconToast(getContext(), true);
            WSFragmentActivity.launchShoppingBasket(mActivity);
            // This activity finishes, so going back from the basket does not return to the confirm
            // screen.
            mActivity.finish();
        } else {
            new IconToast(getContext(), false);
        }
    }

    private void sendOrder() {
        if (mOrder.isEmpty()) return;
        // Disabled while the request runs, so one tap sends the order once.
        mOrderButton.setEnabled(false);
        mOrder.setAppId(App.readAppID(getContext()));

        WsApi.sendOrder(getContext(), new androidx.collection.ArrayMap<>(), mOrder, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.toString());
                // After detach only the log line runs, because the views need an attached
                // fragment.
                if (!isAdded()) return;
                mOrderButton.setEnabled(true);
                new IconToast(getContext(), false);
            }

            @Override
            public void onSuccess(String response) {
                // The stored order is deleted before the attach check, so it is cleared even when
                // the screen has already gone.
                Order.deleteOrder(mActivity);
                if (!isAdded()) return;
                ToastUtils.showToast(mActivity, R.string.order_sent);
                WSFragmentActivity.launchOrderHistoryList(mActivity);
                mActivity.finish();
            }
        });
    }
}
