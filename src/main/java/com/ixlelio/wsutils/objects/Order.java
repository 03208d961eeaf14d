package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixlelio.gntutils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * This Order class provides fields and functions for handling orders.
 *
 */
public class Order {
    private final static String TAG = Order.class.getName();

    /**
     * The order is stored under this prefix plus the package name, in a preferences file named
     * after the package. writeOrder, readOrder and deleteOrder must all build the same key.
     */
    private final static String SAVE_ORDER = "save_order";

    private String id = "";
    private String app_id = "";
    private String user_id = "";
    private String user_name = "";
    private String total_price = "";
    private boolean delivered = false;
    private String deliverydate = "";
    private String created = "";
    private ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Replaces commas with dots so the price string can be parsed.
     * 
     * @param iSum price string
     * @return price formatted
     */
    private String formatSum(String iSum) {
	// Lets prices with a decimal comma parse: "2,50" becomes "2.50".
	return iSum.replace(",", ".");
    }

    public Order() {
    }

    /**
     * Gets the items of the order with the given order date
     * 
     * @param iOrderDate order date to look for
     * @return Arraylist
     */
    public ArrayList<Item> getItemsByOrderDate(String iOrderDate) {
	// Returns the matching items without removing them from the order.
	ArrayList<Item> items = new ArrayList<Item>();
	for (Item item : this.getItems())
	    if (item.getOrderDate().equals(iOrderDate))
		items.add(item);

	return items;

    }

    /**
     * Checks if user input is valid for ordering and returns true if valid.
     * 
     * @param iAmount The item amount filled in by user
     * @return true if user input is valid
     */
    public static boolean isInputValid(int iAmount) {
	// Accepts 0 through 9999 inclusive, so zero counts as valid.
	return iAmount >= 0 && iAmount <= 9999;
    }

    /**
     * Adds a new item to the order and recalculates the total price
     * 
     * @param item
     *            add a new item to order.
     * @return true, if a valid element was added
     */
    public boolean addNewItem(Item item) {
	if (item != null) {
	    this.items.add(item);
	    calculateTotalPrice();

	    return true;
	}
	return false;
    }

    /**
     * Adds the given items to the order
     * 
     * @param iNewItems The items to add to the order
     */
    public void addItems(ArrayList<Item> iNewItems) {
	// Unlike addNewItem, this does not recalculate the total price; callers do that.
	if (iNewItems != null && iNewItems.size() > 0)
	    this.items.addAll(iNewItems);
    }

    /**
     * Deletes the stored order
     * 
     * @param context
     */
    public static void deleteOrder(Context context) {
	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	// apply() writes asynchronously, while writeOrder uses commit() so that it can report success.
	prefs.edit().remove(Order.SAVE_ORDER + context.getPackageName()).apply();
    }

    public static boolean writeOrder(Context context, Order order) {
	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	// The whole order, items included, is stored as one JSON string.
	String jsonInString = new Gson().toJson(order, Order.class);
	return prefs.edit().putString(Order.SAVE_ORDER + context.getPackageName(), jsonInString).commit();
    }

    public static Order readOrder(Context context) {
	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	String orderString = prefs.getString(Order.SAVE_ORDER + context.getPackageName(), null);
	// Returns null when no order has been stored.
	if (orderString != null)
	    return new Gson().fromJson(orderString, Order.class);
	else
	    return null;
    }

    /**
     * Calculates the total Price of the order and stores it in the order itself
     */
    public void calculateTotalPrice() {
	// Example: item totals "1,20" and "2,30" sum to 3.5 and are stored as "3.50", or as "3,50" in
	// a locale with a decimal comma. One unparseable item total leaves total_price empty.
	float totalPrice = 0;
	try {
	    for (Item item : getItems())
		totalPrice += Float.parseFloat(formatSum(item.getTotalPrice()));

	    total_price = String.format(Locale.getDefault(), "%.2f", totalPrice);
	} catch (NumberFormatException exception) {
	    exception.printStackTrace();
	    total_price = "";
	}
    }

    /**
     * Calculates the total price of the array.
     * 
     * @param iItems to sum up
     * 
     * @return formatted total
     */
    public String calculateTotalPrice(ArrayList<Item> iItems) {
	// Sums the same way as calculateTotalPrice() but returns the result instead of storing it. An
	// empty string means an item total failed to parse.
	float totalPrice = 0;
	try {
	    for (Item item : iItems)
		totalPrice += Float.parseFloat(formatSum(item.getTotalPrice()));
	} catch (NumberFormatException exception) {
	    exception.printStackTrace();
	    return "";
	}

	return String.format(Locale.getDefault(), "%.2f", totalPrice);
    }

    /**
     * Removes all items with an order date before today and stores the order
     */
    public void clear(Activity activity) {
	Date currentTime = new Date();

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Utils.getCurrentLocale(activity.getResources()));

	// An iterator is used so items can be removed while looping. If items is null, getItems gives
	// a throwaway list and nothing is removed.
	Iterator<Item> iterator = getItems().iterator();
	while (iterator.hasNext()) {
	    Item item = iterator.next();
	    try {
		Date date = dateFormat.parse(item.getOrderDate());
		if (date.before(dateFormat.parse(dateFormat.format(currentTime))))
		    iterator.remove();
	    } catch (ParseException e) {
		e.printStackTrace();
	    }
	}

	// The order is saved even when nothing was removed.
	Order.writeOrder(activity.getBaseContext(), this);
    }

    /**
     * Checks if the order contains the item.
     * 
     * @return true, if order contains the item.
     */
    public boolean contains(Item item) {
	// Relies on Item.equals; isInOrder compares by content id instead.
	return getItems().contains(item);
    }

    /**
     * Delete all items from an order.
     */
    public void deleteAllItems() {
	items.clear();
	calculateTotalPrice();
    }

    /**
     * Deletes the item at the given index and recalculates the total price.
     */
    public void deleteItem(int iIndex) {
	// Throws IndexOutOfBoundsException for an index outside the item list.
	items.remove(iIndex);
	calculateTotalPrice();
    }

    /**
     * Keeps only the items with the given order date and returns them
     * 
     * @return Arraylist
     */
    public ArrayList<Item> filterForOrderDate(String iOrderDate) {
	// Matches are copied out first, because deleteAllItems clears the same list they come from.
	ArrayList<Item> items = new ArrayList<Item>();
	for (Item item : getItems())
	    if (item.getOrderDate().equals(iOrderDate))
		items.add(item);

	// Remove all items after filtering.
	deleteAllItems();
	addItems(items);
	calculateTotalPrice();
	// Returns the order's own list, not a copy.
	return this.items;
    }

    public String getAppId() {
	if (app_id == null)
	    return "";
	return app_id;
    }

    public String getCreated() {
	if (created == null)
	    return "";
	return created;
    }

    public String getDeliveryDate() {
	if (deliverydate == null)
	    return "";
	return deliverydate;
    }

    public String getId() {
	if (id == null)
	    return "";
	return id;
    }

    public ArrayList<Item> getItems() {
	// A new empty list is returned but not stored, so adding to it does not change the order.
	if (items == null)
	    return new ArrayList<Item>();
	return items;
    }

    public String getTotalPrice() {
	if (total_price == null)
	    return "";
	return total_price;
    }

    public String getUserId() {
	if (user_id == null)
	    return "";
	return user_id;
    }

    public String getUserName() {
	if (user_name == null)
	    return "";
	return user_name;
    }

    /**
     * Get the status of delivery of the order
     * 
     * @return true, if the order is delivered
     */
    public boolean isDelivered() {
	return delivered;
    }

    /**
     * Returns true if the order has no items.
     * 
     * @return boolean, if Cart is empty
     */
    public boolean isEmpty() {
	return getItems().size() == 0;
    }

    /**
     * Checks if an Item is in the order by its content id
     * Returns true if found
     * 
     * @param iItem
     * @return boolean
     */
    public boolean isInOrder(Item iItem) {
	boolean found = false;
	for (Item item : items) {
	    // Keeps scanning after a match; the result is true if any item shares the content id.
	    if (item.getContentId().equals(iItem.getContentId()))
		found = true;
	}
	return found;
    }

    /**
     * Remove all items from the input by their order date.
     * 
     * @param iOrderDate to remove from order.
     */
    public void removeItemsByOrderDate(String iOrderDate) {
	ArrayList<Item> items = new ArrayList<Item>();
	for (Item item : getItems())
	    if (!item.getOrderDate().equals(iOrderDate))
		items.add(item);

	// The list is cleared and refilled in place, so the instance stays the same for anyone holding
	// it.
	this.items.clear();
	this.items.addAll(items);

	calculateTotalPrice();
    }

    public void setAppId(String app_id) {
	this.app_id = app_id;
    }

    /**
     * @param created
     */
    public void setCreated(String created) {
	this.created = created;
    }

    /**
     * Set the delivery status of the order
     * 
     * @param iDelivered status
     */
    public void setDelivered(boolean iDelivered) {
	delivered = iDelivered;
    }

    public void setDeliveryDate(String deliverydate) {
	this.deliverydate = deliverydate;
    }

    /**
     * @param id
     *            of the order
     */
    public void setId(String id) {
	this.id = id;
    }

    /**
     * Sets the amount of an item
     * 
     * @param iIndex
     *            of the item inside the order
     * @param iAmount
     *            new amount
     */
    public void setItemAmount(int iIndex, int iAmount) {
	// Throws IndexOutOfBoundsException for an index outside the item list.
	getItems().get(iIndex).setAmount(iAmount);
	calculateTotalPrice();
    }

    public void setItems(ArrayList<Item> items) {
	// Does not recalculate the total price.
	this.items = items;
    }

    /**
     * Here the order gets aware of the total price if needed
     * 
     * @param iTotalPrice
     *            Ordertotal
     */
    public void setTotalPrice(String iTotalPrice) {
	total_price = iTotalPrice;
    }

    public void setUserId(String user_id) {
	this.user_id = user_id;
    }

    public void setUserName(String user_name) {
	this.user_name = user_name;
    }

    @Override
    public String toString() {
	return "Order {" + "id='" + id + '\'' + ", app_id='" + app_id + '\'' + ", user_id='" + user_id + '\'' + ", user_name='" + user_name + '\'' + ", deliverydate='" + deliverydate + '\'' + ", total_price='" + total_price + '\'' + ", delivered='" + delivered + '\'' + ", created='" + created + '\'' + ", items='" + items + '\'' + '}';
    }
}
