/*
 * Holds one sponsored item and turns a click on it into an action. resolveType() chooses what
 * happens from type, openUrl() chooses how a URL opens, trackClick() reports the click to the
 * server, and resolveCallToAction() maps the call-to-action text to a localized button label.
 * Getters return empty strings for null fields, except getWSPage(), which can return null. The
 * constructor leaves content, content_url and wspage null, so an unset content_url reaches the
 * openers and checks as an empty string.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.PackageUtils;
import com.ixlelio.gntutils.Pages;
import com.ixlelio.gntutils.g.PlayStore;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSEmbeddedVideoActivity;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.d.ObjectOpener;
import com.ixlelio.wsutils.d.b.SponsorInterface;

public class Sponsor implements SponsorInterface{

	private static final String TAG = Sponsor.class.getCanonicalName();

	/**
	 * These are compared with type in resolveType(). TYPE_FUNCTION has no case there, so it falls
	 * to default and does nothing.
	 */
	public static final String TYPE_URL = "URL";
	public static final String TYPE_PAGE = "PAG";
	public static final String TYPE_APP = "APP";
	public static final String TYPE_FUNCTION = "FUN";

	/**
	 * These are the exact, case-sensitive texts resolveCallToAction() recognizes. They are final
	 * and set from literals, which makes them constant variables and lets them serve as switch
	 * labels even though they are instance fields.
	 */
	protected final String DOWNLOAD_APP = "Download App";
	protected final String BUY_TICKET = "Buy Tickets";
	protected final String BOOK_NOW = "Book Now";
	protected final String CALL_NOW = "Call Now";
	protected final String CONTACT_US = "Contact Us";
	protected final String PLAY_GAME = "Play Game";
	protected final String SHOP_NOW = "Shop Now";
	protected final String WATCH_VIDEO = "Watch Video";
	protected final String SEND_EMAIL = "Send Email";
	protected final String LEARN_MORE = "Learn More";
	protected final String VISIT_WEBSITE = "Visit Website";
	protected final String FOLLOW = "Follow";
	protected final String USE = "Use";
	protected final String OPEN = "Open";
	protected final String TRY = "Try";
	protected final String LISTEN = "Listen";
	protected final String VIEW = "View";
	protected final String VOTE_NOW = "Vote Now";
	protected final String START = "Start";
	protected final String ENTER = "Enter";
	protected final String SHARE = "Share";


	//properties
	private String type;
	private boolean sponsored;
	private boolean sponsoredflag;
	private String redirect_url_display;
	private String calltoaction;
	private String from_display_name;
	private String content_title;
	private String description;
	/**
	 * Used only by the TYPE_PAGE branch, and left null by the constructor.
	 */
	private Pages.WSPage wspage;
	/**
	 * Sent as the key of the click report in trackClick().
	 */
	private String adkey;
	private String content_url;
	protected String content;
	protected String created;

	public Sponsor() {
		this.type = "";
		this.sponsored = false;
		this.sponsoredflag = false;
		this.redirect_url_display = "";
		this.calltoaction = "";
		this.from_display_name = "";
		this.content_title = "";
		this.description = "";
		this.adkey = "";
		this.created = "";
	}

	public String getAdKey() {
		return adkey != null ? adkey : "";
	}

	public String getCallToAction() {
		return calltoaction != null ? calltoaction : "";
	}

	public String getContent() {
		return content != null ? content : "";
	}

	public String getContentTitle() {
		return content_title !=null ? content_title : "";
	}

	public String getContent_url() {
		return content_url != null ? content_url : "";
	}

	public String getCreated() {
		return created != null ? created : "";
	}

	public String getDescription() {
		return description !=null ? description : "";
	}

	public String getFromDisplayName() {
		return from_display_name !=null ? from_display_name : "";
	}

	public String getRedirectUrlDisplay() {
		return redirect_url_display !=null ? redirect_url_display : "";
	}

	public boolean getSponsoredFlag() {
		return sponsoredflag;
	}

	public String getType() {
		return type !=null ? type : "";
	}

	public Pages.WSPage getWSPage() {
		return wspage;
	}

	public boolean isSponsored() {
		return sponsored;
	}

	public void setAdKey(String adkey) {
		this.adkey = adkey;
	}

	public void setCallToAction(String calltoaction) {
		this.calltoaction = calltoaction;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentTitle(String content_title) {
		this.content_title = content_title;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFromDisplayName(String from_display_name) {
		this.from_display_name = from_display_name;
	}

	public void setRedirectUrlDisplay(String redirect_url_display) {
		this.redirect_url_display = redirect_url_display;
	}

	public void setSponsored(boolean sponsored) {
		this.sponsored = sponsored;
	}

	public void setSponsoredFlag(boolean sponsoredflag) {
		this.sponsoredflag = sponsoredflag;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWSPage(Pages.WSPage wspage) {
		this.wspage = wspage;
	}

	@Override
	public String toString() {
		return "Sponsor {" +
				", sponsored='" + sponsored + '\'' +
				", sponsoredflag='" + sponsoredflag + '\'' +
				", redirect_url_display='" + redirect_url_display + '\'' +
				", calltoaction='" + calltoaction + '\'' +
				", from_display_name='" + from_display_name + '\'' +
				", content_title='" + content_title + '\'' +
				", wspage='" + wspage + '\'' +
				", adkey='" + adkey + '\'' +
				", content_url='" + content_url + '\'' +
				", created='" + created + '\'' +
				'}';
	}

	/**
	 * 
	 * @param activity from where the method is called
	 */
	public void resolveType(final AppCompatActivity activity, View view) {
		// Only URL and PAGE report a click. URL reports it before opening, PAGE after, and APP
		// never does. A sponsor without a type does nothing.
		switch (getType()) {
		case TYPE_APP: {
			// content_url is handed over as it is, and no click is reported for apps.
			PlayStore.openPlayStore(activity, getContent_url());
			break;
		}

		case TYPE_URL: {
			trackClick(activity);
			openUrl(activity, view);
			break;
		}
		case TYPE_PAGE: {
			// getWSPage() is null here if setWSPage() was never called.
			new ObjectOpener(activity).openObjectFromJSON(getWSPage());
			trackClick(activity);
			break;
		}
		default: {
			break;
		}

		}
	}

	/**
	 * Returns "" both for a null res and for any text not listed. For example, "Download App"
	 * gives the button_download_app string, but "download app" gives "" because the match is
	 * exact.
	 */
	public String resolveCallToAction(Resources res) {
		if (res != null) {
			switch (getCallToAction()) {

			case DOWNLOAD_APP: {
				return res.getString(R.string.button_download_app);
			}
			case BUY_TICKET: {
				return res.getString(R.string.button_buy_ticket);
			}
			case BOOK_NOW: {
				return res.getString(R.string.button_book_now);
			}
			case CALL_NOW: {
				return res.getString(R.string.button_call_now);
			}
			case CONTACT_US: {
				return res.getString(R.string.button_contact_us);
			}
			case PLAY_GAME: {
				return res.getString(R.string.button_play_game);
			}
			case SHOP_NOW: {
				return res.getString(R.string.button_shop_now);
			}

			case WATCH_VIDEO: {
				return res.getString(R.string.button_watch_video);
			}
			case SEND_EMAIL: {
				return res.getString(R.string.button_send_email);
			}
			case LEARN_MORE: {
				return res.getString(R.string.button_learn_more);
			}
			case VISIT_WEBSITE: {
				return res.getString(R.string.button_visit_website);
			}
			case FOLLOW: {
				return res.getString(R.string.button_follow);
			}
			case USE: {
				return res.getString(R.string.button_use);
			}
			case OPEN: {
				return res.getString(R.string.button_open);
			}
			case TRY: {
				return res.getString(R.string.button_try);
			}
			case LISTEN: {
				return res.getString(R.string.button_listen);
			}
			case VIEW: {
				return res.getString(R.string.button_view);
			}
			case VOTE_NOW: {
				return res.getString(R.string.button_vote_now);
			}
			case START: {
				return res.getString(R.string.button_start);
			}
			case ENTER: {
				return res.getString(R.string.button_enter);
			}
			case SHARE: {
				return res.getString(R.string.button_share);
			}
			default:
				break;
			}
		}
		return "";

	}

	private void openUrl(AppCompatActivity activity, View view) {
		
		if (getContent_url().startsWith("market://")) {
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(getContent_url()));
			activity.startActivity(marketIntent);
		} else {
			// contains() matches anywhere in the URL, so a link to that site with "video" in its
			// path or query opens in the embedded player even when the site's app is installed.
			if (getContent_url().contains("facebook.com") && getContent_url().contains("video")) {
                WSEmbeddedVideoActivity.launch(activity, view, getContent_url());
			} else {
				// Other links to the same site open in its app only if that package is installed;
				// otherwise they go to the in-app link page, like any other URL.
				if (getContent_url().contains("facebook.com") && PackageUtils.isPackageInstalled(activity, "com.facebook.katana")){
                    openLinkInFacebookApp(activity);
                } else {
					WSFragmentActivity.launchLink(activity, getContent_url());
				}
			}
		}
	}

	/**
	 * Sends adkey with an empty parameter map. The report is skipped when content_url already
	 * contains the host named in the check. Failures only print a stack trace and success only
	 * logs the reply, so a failed report is not retried and the caller is never told.
	 */
	public void trackClick(Context context) {
		if (!getContent_url().contains("chatboard-click.example")) {
			WsApi.click(context, adkey, new ArrayMap<>(), new ApiCallbacks.Callback<String>() {
				@Override
				public void onError(Throwable e) {
					e.printStackTrace();
				}

				@Override
				public void onSuccess(String data) {
					Logger.i(data);
				}
			});
		}
	}

	/**
	 * Starts from the plain link. If the installed app is enabled, the link is wrapped in that
	 * app's own scheme so it opens inside the app; a disabled app gets the plain link instead.
	 */
	private void openLinkInFacebookApp(AppCompatActivity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			Uri uri = Uri.parse( getContent_url());
			ApplicationInfo appInfo = pm.getApplicationInfo("com.facebook.katana", 0);
			if (appInfo.enabled) {
				uri = Uri.parse("fb://facewebmodal/f?href=" + getContent_url());
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			WSFragmentActivity.launchLink(activity, getContent_url());
		}
	}

	/**
	 * context is not used. The returned sample has fixed values and a DOWNLOAD_APP call-to-action,
	 * but no type or content_url, so resolveType() on it does nothing.
	 */
	@Override
	public SponsorInterface getTestSponsor(Context context) {
		Content sponsor = new Content();
		sponsor.setContentTitle("Get a new experience");
		sponsor.setFromDisplayName("Sample Media Ltd");
		sponsor.setRedirectUrlDisplay("https://google.at");
		sponsor.setSponsoredFlag(true);
		sponsor.setCallToAction(DOWNLOAD_APP);
		return sponsor;
	}

}
