package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.gntutils.e_2;
import com.ixlelio.gntutils.h.b_2;
import com.ixlelio.wsutils.WsApi;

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
     * Shows an OK dialog with the given title and text.
     */
    public void createFollowDialog(Activity activity, String title, String text) {
        e_2.createOKDialog(activity, title, text, new e_2.a_2() {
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
            WsApi.vote(context, contentId, new b_2.a_2<Interaction>() {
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
