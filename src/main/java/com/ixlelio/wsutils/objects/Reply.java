/*
 * Holds one reply in a message thread as a plain bean and adds the actions a list row needs: a
 * confirm-then-send flag, delete and hide requests, up and down votes, and drawing a status badge.
 * The constructor starts every String field as empty and leaves scopes null. The String getters
 * turn a null set later back into an empty string, and getScopes() turns a null into a fresh
 * Scopes, so callers need no null checks. The server calls key on messagekey, so it must be set
 * before flagging, deleting, hiding or voting. Results come back on the callbacks the caller
 * passes in, except flagReply, which reports to the user by toast.
 */
package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.Utils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.R;
import com.squareup.picasso.Picasso;

public class Reply {

	private static final String TAG = Reply.class.getCanonicalName();

	public static final String TYPE_PIC = "PIC";
	public static final String TYPE_TXT = "TXT";

	public static final int NOTVOTED = 0;
	public static final int UPVOTED = 1;
	public static final int DOWNVOTED = -1;

	private String id;
	private String app_id;
	private int status;
	private String parentid;
	private String message;
	private String media;
	/**
	 * The constructor sets this to 1.0, not 0.
	 */
	private double mediaratio;
	private String type;
	private String channel_type;
	private boolean isprivate;
	private int replies;
	private int score;
	private String language;
	private String color;
	private String messagekey;
	private String created;
	private String TTL;
	private String distance;
	private int vote;
	private long user_id_from;
	private String user_from_screenname;
	private int anonuid;
	private boolean owned;
	private Scopes scopes;
	private boolean votingenabled;
	private String userrank;

	public Reply() {
		this.id = "";
		this.app_id = "";
		this.status = 0;
		this.parentid = "";
		this.message = "";
		this.media = "";
		this.mediaratio = 1.0;
		this.type = "";
		this.channel_type = "";
		this.isprivate = false;
		this.replies = 0;
		this.score = 0;
		this.language = "";
		this.color = "";
		this.messagekey = "";
		this.created = "";
		this.TTL = "";
		this.distance = "";
		this.vote = 0;
		this.user_id_from = 0;
		this.user_from_screenname = "";
		this.anonuid = 0;
		this.owned = false;
		// Voting starts enabled; every other flag starts false.
		this.votingenabled = true;
		this.userrank = "";
	}

	//getters

	public int getAnonUID() {
		return anonuid;
	}

	/**
	 * Like the other String getters, this maps a null passed to the setter to an empty string.
	 */
	public String getAppID() {
		return (app_id != null) ? app_id : "";
	}

	public String getChannelType() {
		return (channel_type !=null) ? channel_type : "";
	}

	public String getColor() {
		return (color !=null) ? color : "";
	}

	public String getCreated() {
		return (created !=null) ? created : "";
	}

	public String getDistance() {
		return (distance !=null) ? distance : "";
	}

	public String getId() {
		return (id != null) ? id : "";
	}

	public String getLanguage() {
		return (language !=null) ? language : "";
	}

	public String getMedia() {
		return (media !=null) ? media : "";
	}

	public double getMediaRatio() {
		return mediaratio;
	}

	public String getMessage() {
		return (message !=null) ? message : "";
	}

	public String getMessageKey() {
		return (messagekey !=null) ? messagekey : "";
	}

	public String getParentID() {
		return (parentid !=null) ? parentid : "";
	}

	public int getReplies() {
		return replies;
	}

	public Scopes getScopes() {
		// While scopes is null, each call builds a new empty Scopes that is not stored, so changes
		// made to it are lost.
		return (scopes !=null) ? scopes : new Scopes();
	}

	public int getScore() {
		return score;
	}

	public int getStatus() {
		return status;
	}

	public String getTTL() {
		return (TTL !=null) ? TTL : "";
	}

	public String getType() {
		return (type !=null) ? type : "";
	}

	public long getUserIdFrom() {
		return user_id_from;
	}

	/**
	 * The URL is built from user_id_from alone and is not checked. With the default id of 0 a URL
	 * is still returned.
	 */
	public String getUserImage() {
		return "https://avatars.chatboard.example/" + user_id_from + ".jpg";
	}

	public String getUser_From_Screenname() {
		return (user_from_screenname != null) ? user_from_screenname : "";
	}

	public String getUserrank() {
		return (userrank !=null) ? userrank : "";
	}

	public int getVote() {
		return vote;
	}

	//Setter/Methods

	public void flagReply(final Context context, final String reason) {
		if (context != null) {
			// The cast means context must be an Activity, or a ClassCastException is thrown.
			// Nothing is sent until the user confirms, and cancelling only dismisses the dialog.
			AlertDialog dialog = DialogUtils.createYesNoDialogWithInput((Activity) context, context.getString(R.string.yes), context.getString(R.string.cancel), context.getString(R.string.flag_message), context.getString(R.string.notify_message), new DialogUtils.DialogListener() {
				@Override
				public void onPositiveClick(AlertDialog d) {
					d.dismiss();
					// messagekey is read when the user confirms, not when flagReply is called, so
					// a later setMessageKey changes what gets flagged.
					WsApi.flagMessage(context, messagekey, reason, new ApiCallbacks.Callback<String>() {
						@Override
						public void onError(Throwable e) {
							ToastUtils.showToast(context, context.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(String result) {
							// A null reply counts as a failure.
							if (result != null) {
								Logger.d(result);
								// A reply is a failure if it contains the text "error" anywhere.
								// For example, a body holding an error field shows
								// flag_send_error, and any other text shows flag_send_ok.
								ToastUtils.showToast(context, context.getString(result.contains("error") ? R.string.flag_send_error : R.string.flag_send_ok), Toast.LENGTH_SHORT);
							} else  {
								ToastUtils.showToast(context, context.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
							}
						}
					});
				}

				@Override
				public void onNegativeClick(AlertDialog d) {
					d.dismiss();
				}
			});
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	public boolean isOwned() {
		return owned;
	}

	public boolean isPrivate() {
		return isprivate;
	}

	public boolean isVotingEnabled() {
		return votingenabled;
	}

	public void setAnonUID(int anonUID) {
		this.anonuid = anonUID;
	}

	public void setAppID(String app_id) {
		this.app_id = app_id;
	}

	public void setChannelType(String channel_type) {
		this.channel_type = channel_type;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setDistance(String distance) { this.distance = distance; }

	public void setId(String id) {
		this.id = id;
	}

	public void setIsPrivate(boolean isPrivate) {
		this.isprivate = isPrivate;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setMediaRatio(double mediaratio) {
		this.mediaratio = mediaratio;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageKey(String messagekey) {
		this.messagekey = messagekey;
	}


	public void setOwned(boolean owned) {
		this.owned = owned;
	}

	public void setParentID(String parentid) {
		this.parentid = parentid;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public void setScopes(Scopes scopes) {
		this.scopes = scopes;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Only channel_type "R" shows a status badge. Every other channel type hides it. replyLayout
	 * must be non-null on the "R" path.
	 */
	public void setStatusView(View itemView, View replyLayout) {
		if (itemView != null) {

			// The three views are looked up without null checks, so on the "R" path the row layout
			// must contain status_layout, status_icon and status_text.
			View statusLayout = itemView.findViewById(R.id.status_layout);

			ImageView statusIcon = itemView.findViewById(R.id.status_icon);
			TextView statusText = itemView.findViewById(R.id.status_text);

			if (getChannelType().equals("R")) {
				statusLayout.setVisibility(View.VISIBLE);
				// Alpha is set back to 1 first, so an item dimmed as CLOSED is undimmed when
				// its status changes.
				replyLayout.setAlpha(1f);
				// The icon is hidden first, so only ANSWERED shows it.
				statusIcon.setVisibility(View.GONE);
				switch (status) {
					case Message.NEW: {
						statusText.setText(itemView.getContext().getString(R.string.status_new));
						statusLayout.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), android.R.drawable.ic_notification_overlay, null));
						statusText.setVisibility(View.VISIBLE);
						break;
					}
					case Message.UNREAD: {
						// A space is added before the unread label, but not before the new label.
						statusText.setText(" " + itemView.getContext().getString(R.string.status_unread));
						statusLayout.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), android.R.drawable.ic_notification_overlay, null));
						statusText.setVisibility(View.VISIBLE);
						break;
					}
					case Message.ANSWERED: {
						// ANSWERED swaps the overlay background for transparent and shows a check
						// icon instead of text.
						statusLayout.setBackgroundColor(Color.TRANSPARENT);
						statusIcon.setVisibility(View.VISIBLE);
						Picasso.get().load(R.drawable.icon_ok).into(statusIcon);
						statusText.setVisibility(View.GONE);
						break;
					}
					case Message.CLOSED: {
						// CLOSED takes the click listener off itemView and greys the item out. Reply
						// rows have no click listener of their own, and their holders set the
						// background again on each bind.
						itemView.setOnClickListener(null);
						replyLayout.setBackgroundColor(Color.GRAY);
						replyLayout.setAlpha(0.5f);
						statusLayout.setVisibility(View.GONE);
						break;
					}
					// Any status not handled above hides the badge, while the alpha reset done
					// earlier still applies.
					default: {
						statusLayout.setVisibility(View.GONE);
					}
				}
				// Returning here means the hide below runs only for channel types other than "R".
				return;
			}
			statusLayout.setVisibility(View.GONE);
		}
	}

	public void setTTL(String ttl) {
		this.TTL = ttl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserIdFrom(long userIdFrom) {
		this.user_id_from = userIdFrom;
	}

	public void setUser_From_Screenname(String screenname) {
		this.user_from_screenname = screenname;
	}

	public void setUserrank(String userrank) {
		this.userrank = userrank;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public void setVotingEnabled(boolean votingenabled) {
		this.votingenabled = votingenabled;
	}


	//Others

	public void delete(Context context, String channel, final ApiCallbacks.ResultCallback<String> callback) {
		if (context != null) {
			// The cast means context must be an Activity. The request goes out only on confirm,
			// carrying app_id, channel and messagekey as they are at that moment. The callback
			// gets the server result and is never called if the user cancels.
			DialogUtils.createDeleteDialog((Activity) context, context.getString(R.string.yes), context.getString(R.string.no), context.getString(R.string.delete_message_title), Utils.getPoliteText(context, R.string.polite_delete_message_text, R.string.delete_message_text), new DialogUtils.DialogListener() {
				@Override
				public void onPositiveClick(AlertDialog d) {
					d.dismiss();
					ArrayMap<String, String> params = new ArrayMap<>();
					params.put("app_id", app_id);
					params.put("channel", channel);
					params.put("messagekey", messagekey);
					WSApi.deleteMessage(context, params, callback);
				}

				@Override
				public void onNegativeClick(AlertDialog d) {
					d.dismiss();
				}
			}).show();
		}
	}

	/**
	 * Uses the same confirm flow and parameters as delete(), but messagekey is passed to
	 * hideMessage on its own as well as inside params.
	 */
	public void hide(Context context, String channel, final ApiCallbacks.ResultCallback<String> callback) {
		if (context != null) {
			AlertDialog dialog = DialogUtils.createDeleteDialog((Activity) context, context.getString(R.string.yes), context.getString(R.string.no), context.getString(R.string.hide_message_title), Utils.getPoliteText(context, R.string.polite_hide_message_text, R.string.hide_message_text), new DialogUtils.DialogListener() {
				@Override
				public void onPositiveClick(AlertDialog d) {
					d.dismiss();
					ArrayMap<String, String> params = new ArrayMap<>();
					params.put("app_id", app_id);
					params.put("channel", channel);
					params.put("messagekey", messagekey);
					WSApi.hideMessage(context, messagekey, params, callback);
				}

				@Override
				public void onNegativeClick(AlertDialog d) {
					d.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	public String toString() {
		return "Content{" +
				"id='" + id + '\'' +
				", app_id='" + app_id + '\'' +
				", parentid='" + parentid + '\'' +
				", message='" + message + '\'' +
				", media='" + media + '\'' +
				", type='" + type + '\'' +
				", type='" + type + '\'' +
				", isprivate='" + isprivate + '\'' +
				", replies='" + replies + '\'' +
				", score='" + score + '\'' +
				", language='" + language + '\'' +
				", color='" + color + '\'' +
				", messagekey='" + messagekey + '\'' +
				", created='" + created + '\'' +
				", TTL='" + TTL + '\'' +
				", distance='" + distance + '\'' +
				", vote='" + vote + '\'' +
				", user_from_screenname='" + user_from_screenname + '\'' +
				", anonuid='" + anonuid + '\'' +
				", owned='" + owned + '\'' +
				", scopes='" + scopes + '\'' +
				", votingenabled='" + votingenabled + '\'' +
				", userrank='" + userrank + '\'' +
				'}';
	}

	//Voting
	public void voteDown() {
		// Changes only the local score. vote and the server are not touched. Use voteDown(Context,
		// WsApi.Callback) to send the vote.
		this.score--;
	}

	/**
	 * Sends a down vote for messagekey without changing score or vote on this object. A caller
	 * that wants the local change also calls voteDown(). callback is used without a check, so it
	 * must be non-null.
	 */
	public void voteDown(Context context, final WsApi.Callback callback) {
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("object_id", messagekey);
		// messagekey goes both in params as object_id and as its own argument.
		WsApi.voteDown(context, params, messagekey, new ApiCallbacks.Callback<Interaction>() {
			@Override
			public void onError(Throwable e) {
				// Transport errors are passed on unchanged.
				callback.onError(e);
			}

			@Override
			public void onSuccess(Interaction interaction) {
				// A response is a success only when its error text is empty. Any other text
				// becomes onError with a bare Throwable, so the server's message is not passed to
				// the caller.
				if (interaction.getError().isEmpty()) {
					callback.onSuccess(interaction);
				} else {
					callback.onError(new Throwable());
				}
			}
		});
	}

	/**
	 * This is local only, like voteDown(). It raises score by one, for example from 4 to 5, and
	 * leaves vote and the server untouched.
	 */
	public void voteUp() {
		this.score++;
	}

	/**
	 * Works like voteDown(Context, WsApi.Callback) but sends an up vote: it has the same params,
	 * the same empty-error success rule, and no local change.
	 */
	public void voteUp(Context context, final WsApi.Callback callback) {
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("object_id", messagekey);
		WsApi.voteUp(context, params, messagekey, new ApiCallbacks.Callback<Interaction>() {
			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}

			@Override
			public void onSuccess(Interaction interaction) {
				if (interaction.getError().isEmpty()) {
					callback.onSuccess(interaction);
				} else {
					callback.onError(new Throwable());
				}
			}
		});
	}

}
