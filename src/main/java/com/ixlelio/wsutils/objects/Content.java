package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.b.PurchaseUtils;

import java.util.ArrayList;

/**
 * An item of the content tree (song, event, location, link, ...). type is the inherited Sponsor
 * field and decides how the item is shown; subcontent holds the items below it.
 */
public class Content extends Sponsor {

    private static final String TAG = Content.class.getName();

    private String id = "";
    private String title = "";
    private String subtitle = "";
    private String image = "";
    private ArrayList<Content> subcontent = new ArrayList<>();
    private String dataorigin = "";
    private String google_product_id = "";
    private double latitude = 0;
    private double longitude = 0;
    private boolean following = false;
    private String enddate = "";
    private boolean isorderedlist = false;
    private ArrayList<URL> urls = new ArrayList<>();
    private Voting voting;
    private Settings settings;
    private String price = "";
    private int pos = 0;
    private boolean playing = false;
    private boolean loading = false;

    /**
     * The request code of the store's purchase screen.
     */
    private static final int PURCHASE_REQUEST = 10001;

    /**
     * Opens the item in the screen of its type, as a tap on it in a content list does. view is the
     * tapped view, if any. A type without a screen of its own opens its subcontent as a list.
     */
    public static void resolveContentType(AppCompatActivity activity, View view, Content content) {
        if (activity == null || content == null) {
            return;
        }
        switch (content.getType()) {
            case "albums":
                WSFragmentActivity.launchAlbumDetail(activity, content);
                break;
            case "event_list":
                WSFragmentActivity.launchEventList(activity, content);
                break;
            case "event":
                WSFragmentActivity.launchEventDetail(activity, content);
                break;
            case "game":
                WSFragmentActivity.launchGameDetail(activity, content);
                break;
            case "links":
                WSFragmentActivity.launchLink(activity, content.getContent());
                break;
            case "url":
            case "lyrics":
            case "html":
                WSFragmentActivity.launchHTMLContent(activity, content);
                break;
            case "songs":
                WSFragmentActivity.launchSongDetail(activity, view, content);
                break;
            case "locations":
                WSFragmentActivity.launchSponsorContent(activity, content);
                break;
            case "persons":
                WSFragmentActivity.launchPersonDetail(activity, content);
                break;
            case "videostreams":
                if (activity instanceof com.ixlelio.wsutils.base.WSBaseActivity) {
                    WSVideoStreamsActivity.launch((com.ixlelio.wsutils.base.WSBaseActivity) activity, content.getId());
                }
                break;
            case "videostreams_list":
                WSFragmentActivity.launchVideoStreamsList(activity, content);
                break;
            case "boards_list":
                WSFragmentActivity.launchBoardsList(activity, content);
                break;
            case "jobs":
                for (URL url : content.getUrls()) {
                    if (url.getType().equals("website")) {
                        WSFragmentActivity.launchLink(activity, url.getLink());
                    }
                }
                break;
            case "apps":
                for (URL url : content.getUrls()) {
                    if (url.getType().equals("googleplay_install")) {
                        com.ixlelio.gntutils.m.HtmlUtils.openInBrowser(activity, url.getLink());
                    }
                }
                break;
            case "topics":
                WSFragmentActivity.launchTopicContent(activity, content);
                break;
            case "excercises":
                WSFragmentActivity.launchExercise(activity, content);
                break;
            case "contentmap_list":
                WSFragmentActivity.launchContentMap(activity, content);
                break;
            default:
                WSFragmentActivity.launchContentList(activity, content);
                break;
        }
    }

    /**
     * Tells the listener whether the store's inventory holds a purchase of this item. With
     * forceVerification the purchase must also carry the user's key as its payload.
     */
    public void checkIfItemIsPurchased(com.ixlelio.wsutils.base.WSBaseActivity activity, boolean forceVerification, OnPurchaseCheckedListener listener) {
        boolean purchased = false;
        com.ixlelio.wsutils.b.f inventory = activity.getInventory();
        if (inventory != null && inventory.hasPurchase(getGoogle_product_id())) {
            purchased = !forceVerification
                    || PurchaseUtils.verifyIabPayload(inventory.getPurchase(getGoogle_product_id()), getUserKey(activity));
        }
        listener.onPurchaseChecked(purchased);
    }

    /**
     * Offers the item for sale. Buy starts the store's purchase of its product id, and the listener
     * hears how it ended; without a billing helper it ends as not bought. Cancel does nothing.
     */
    public void createPurchaseDialog(final com.ixlelio.wsutils.base.WSBaseActivity activity, final com.ixlelio.wsutils.b.d_2.OnIabPurchaseFinishedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.purchase_title)
                .setMessage(activity.getString(R.string.purchase_text, getTitle()))
                .setPositiveButton(R.string.purchase_buy, (dialog, which) -> {
                    com.ixlelio.wsutils.b.d_2 helper = activity.getBillingHelper();
                    if (helper != null) {
                        helper.launchPurchaseFlow(activity, getGoogle_product_id(), PURCHASE_REQUEST, listener, getUserKey(activity));
                    } else {
                        listener.onIabPurchaseFinished(new com.ixlelio.wsutils.b.e_2(
                                com.ixlelio.wsutils.b.e_2.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing helper"), null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The user's key in this app, which a purchase carries as its payload.
     */
    private static String getUserKey(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("virtual_user_key", "");
    }

    /**
     * Shows an OK dialog with the given title and text.
     */
    public void createFollowDialog(Activity activity, String title, String text) {
        DialogUtils.createOKDialog(activity, title, text, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The link of the first URL of the given type, or "" when there is none.
     */
    public String containsURL(String type) {
        for (URL url : getUrls()) {
            if (url.getType().equals(type)) {
                return url.getLink();
            }
        }
        return "";
    }

    public String getDataorigin() {
        return dataorigin == null ? "" : dataorigin;
    }

    public String getEnddate() {
        return enddate == null ? "" : enddate;
    }

    public String getGoogle_product_id() {
        return google_product_id == null ? "" : google_product_id;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * When no settings are set, a fresh Settings is returned on each call.
     */
    public Settings getSettings() {
        return settings == null ? new Settings() : settings;
    }

    /**
     * When no subcontent is set, a fresh empty list is returned on each call.
     */
    public ArrayList<Content> getSubcontent() {
        return subcontent == null ? new ArrayList<Content>() : subcontent;
    }

    /**
     * The store's price of the item, "" until the store has answered.
     */
    public String getPrice() {
        return price == null ? "" : price;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public ArrayList<URL> getUrls() {
        return urls == null ? new ArrayList<URL>() : urls;
    }

    /**
     * The voting of this item, created when missing; it votes for this item's id.
     */
    public Voting getVoting() {
        if (voting == null) {
            voting = new Voting();
        }
        voting.contentId = getId();
        return voting;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 1 when the subcontent is an ordered (ranked) list, else 0.
     */
    public int isorderedlist() {
        return isorderedlist ? 1 : 0;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPOS(int pos) {
        this.pos = pos;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubcontent(ArrayList<Content> subcontent) {
        this.subcontent = subcontent;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Hears whether the item is bought.
     */
    public interface OnPurchaseCheckedListener {
        void onPurchaseChecked(boolean isPurchased);
    }

    /**
     * A link of the item; type says what it is for (e.g. "website", "amazon_buy").
     */
    public static class URL {
        private String type = "";
        private String link = "";

        public String getLink() {
            return link == null ? "" : link;
        }

        public String getType() {
            return type == null ? "" : type;
        }
    }

    /**
     * The votes of an item and whether the user has voted.
     */
    public static class Voting {
        private int count = 0;
        private boolean voted = false;
        private transient String contentId = "";

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * 1 marks the item as voted.
         */
        public void setVoted(int voted) {
            this.voted = voted == 1;
        }

        /**
         * Votes for the item on the server. An answer with an error text reaches the callback as
         * onError.
         */
        public void vote(Context context, final WsApi.Callback callback) {
            WsApi.vote(context, contentId, new ApiCallbacks.Callback<Interaction>() {
                @Override
                public void onSuccess(Interaction result) {
                    if (result.getError().isEmpty())
                        callback.onSuccess(result);
                    else
                        callback.onError(new Throwable());
                }

                @Override
                public void onError(Throwable throwable) {
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * voting 1 makes the subcontent voteable; maps configures the map of the item.
     */
    public static class Settings {
        private int voting = 0;
        private Maps maps;

        public Maps getMaps() {
            return maps == null ? new Maps() : maps;
        }

        public int getVoting() {
            return voting;
        }

        /**
         * type is a GoogleMap map type and mapStyle a raw resource of a map style, -1 for none.
         * center and bounds of 0 count as unset.
         */
        public static class Maps {
            private int type = 0;
            private int mapStyle = -1;
            private Zoom zoom;
            private float minZoom = 0;
            private ArrayList<Bounds> bounds = new ArrayList<>();
            private Bounds center;
            private Icon icon;
            private Form form;
            private boolean shown = false;
            private boolean clickable = false;
            private float zIndex = 0;
            private boolean showDetail = false;

            public ArrayList<Bounds> getBounds() {
                return bounds == null ? new ArrayList<Bounds>() : bounds;
            }

            public Bounds getCenter() {
                return center == null ? new Bounds() : center;
            }

            public Form getForm() {
                return form == null ? new Form() : form;
            }

            public Icon getIcon() {
                return icon == null ? new Icon() : icon;
            }

            public int getMapStyle() {
                return mapStyle;
            }

            public float getMinZoom() {
                return minZoom;
            }

            public int getType() {
                return type;
            }

            public float getZIndex() {
                return zIndex;
            }

            public Zoom getZoom() {
                return zoom == null ? new Zoom() : zoom;
            }

            public boolean isClickable() {
                return clickable;
            }

            public boolean isShowDetail() {
                return showDetail;
            }

            public boolean isShown() {
                return shown;
            }

            public static class Bounds {
                private double latitude = 0;
                private double longitude = 0;

                public double getLatitude() {
                    return latitude;
                }

                public double getLongitude() {
                    return longitude;
                }
            }

            public static class Zoom {
                private float current = 0;
                private float min = 0;
                private float max = 0;

                public float getCurrent() {
                    return current;
                }

                public float getMax() {
                    return max;
                }

                public float getMin() {
                    return min;
                }
            }

            /**
             * The marker icon: its image URL ("" for the default marker) and size in dp.
             */
            public static class Icon {
                private String url = "";
                private int width = 0;
                private int height = 0;

                public int getHeight() {
                    return height;
                }

                public String getUrl() {
                    return url == null ? "" : url;
                }

                public int getWidth() {
                    return width;
                }
            }

            /**
             * A shape drawn for the item: type "polygon" or "polyline", data an encoded path,
             * colours as ARGB ints and width in dp.
             */
            public static class Form {
                private String type = "";
                private String data = "";
                private int color = 0;
                private int fillColor = 0;
                private int width = 0;

                public int getColor() {
                    return color;
                }

                public String getData() {
                    return data == null ? "" : data;
                }

                public int getFillColor() {
                    return fillColor;
                }

                public String getType() {
                    return type == null ? "" : type;
                }

                public int getWidth() {
                    return width;
                }
            }
        }
    }
}
