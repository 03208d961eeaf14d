/*
 * Maps a menu entry's page type string to a newly created screen fragment. The public getFragment
 * reads the fields it needs from the MenuItem, uses the root content id in place of the content id
 * when one is set, and hands every value to the private overload. That overload's switch picks the
 * fragment class and the arguments for its newInstance factory. Many list page types share
 * WSContentListFragment and differ only in the ContentAdapter row type and a final boolean flag.
 * Unknown page types yield a WSEmptyFragment, while a few recognised types yield null.
 */
package com.ixlelio.wsutils.d;

import com.ixlelio.gntutils.DefaultSettings.MenuItem;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.a.ContentAdapter;
import com.ixlelio.wsutils.a.InvitationAdapter;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.fragments.WSARSetup;
import com.ixlelio.wsutils.fragments.WSAddApp;
import com.ixlelio.wsutils.fragments.WSApp;
import com.ixlelio.wsutils.fragments.WSAppInvitationList;
import com.ixlelio.wsutils.fragments.WSChannelInvitationList;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSChannelMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSChannelsFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSContentMapFragment;
import com.ixlelio.wsutils.fragments.WSCurrentWeather;
import com.ixlelio.wsutils.fragments.WSEmptyFragment;
import com.ixlelio.wsutils.fragments.WSGroupChatFragment;
import com.ixlelio.wsutils.fragments.WSHtmlImageHeaderPage;
import com.ixlelio.wsutils.fragments.WSImageFragment;
import com.ixlelio.wsutils.fragments.WSLocationFragment;
import com.ixlelio.wsutils.fragments.WSLoginRequiredVoucherList;
import com.ixlelio.wsutils.fragments.WSMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSPersonBioFragment;
import com.ixlelio.wsutils.fragments.WSPostFragment;
import com.ixlelio.wsutils.fragments.WSProduceSubscriptionListFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSProductGridFragment;
import com.ixlelio.wsutils.fragments.WSProductSwipeFragment;
import com.ixlelio.wsutils.fragments.WSQRGeneratorFragment;
import com.ixlelio.wsutils.fragments.WSReportFragment;
import com.ixlelio.wsutils.fragments.WSSearchListFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSpeakerFeedback;
import com.ixlelio.wsutils.fragments.WSSubscriptionContentListFragment;
import com.ixlelio.wsutils.fragments.WSSubscriptionGroupChat;
import com.ixlelio.wsutils.fragments.WSSupportFragment;
import com.ixlelio.wsutils.fragments.WSTimelineFragment;
import com.ixlelio.wsutils.fragments.WSUserPointsFragment;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.fragments.WSWebShareFragment;
import com.ixlelio.wsutils.fragments.multipage.WSMultiPagePreOrderProductListFragment;
import com.ixlelio.wsutils.fragments.qr.WSQRScanner;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;
import com.ixlelio.wsutils.g.WSQRVoucherRedeemFragment;

public class FragmentFactory {



    private static final String TAG = "com.ixlelio.wsutils.d.FragmentFactory";

    /**
     * entry must not be null, since its getters are called straight away. The result can be null
     * for some page types, so callers must check it before use.
     */
    public static WSBaseFragment getFragment(MenuItem entry, boolean loggedIn) {

        final String pagetype = entry.getPagetype();
        final String sub = entry.getSubentrytype();
        final String search_query = entry.getSearch_query();
        final String container_id = entry.getContainer_id();
        final String channel = entry.getChannel();
        final int featured = entry.getFeatured();
        final boolean rebrand = entry.isRebrand();
        final String fallback = entry.getFallback();
        final String appType = entry.getAppType();
        final String wizard = entry.getWizard();
        final String appId = entry.getAppId();
        final String title = entry.getTitle();
        String id = entry.getContent_id();
        boolean loginRequired = entry.isLoginRequired();
        boolean useRootContent = false;

        // A non-empty root id wins over the content id. For example, content id "a" with root id
        // "b" and type "wslinklist" builds WSContentListFragment.newInstance("b", sub, LINK_ENTRY,
        // true, loggedIn, false). With a null or empty root id, "a" is used and useRootContent
        // stays false.
        if (entry.getRoot_content_id() != null && !entry.getRoot_content_id().isEmpty()) {
            id = entry.getRoot_content_id();
            useRootContent = true;
        }

        return getFragment(id, entry, pagetype, sub, search_query, featured, loggedIn, useRootContent, container_id, channel, rebrand, fallback, appType, wizard, appId, title, loginRequired);
    }


    /**
     * Each case reads only the parameters its fragment needs, so most values go unused for any one
     * page type. The caller resolves content_id beforehand, so it may already be the root content
     * id.
     */
    private static WSBaseFragment getFragment(String content_id, MenuItem entry, String pagetype, String sub, String search_query, int featured, boolean loggedIn, boolean useRootContent,
                                  String container_id, String channel, boolean rebrand, String fallback, String appType, String wizard, String appId, String title, boolean loginRequired) {
        WSBaseFragment fragment = null;

        // An exception from getUrl is printed and leaves url null. Only the web page types read
        // url, so other page types are unaffected.
        String url = null;
        try {
            url = entry.getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.i(TAG, "Entry: " + entry);

        // Set only by the list cases, which pass it to WSContentListFragment as the ContentAdapter
        // row type.
        int type;

        // Matching is exact and case-sensitive, and a null pagetype makes the String switch throw
        // a NullPointerException.
        switch (pagetype) {

            // The four post page types pass pagetype itself through, so WSPostFragment gets the
            // exact type. The final flag is true only for the two "withheader" types.
            case "wspostgrid":
                fragment = WSPostFragment.newInstance(pagetype, container_id, featured, loggedIn, false);
                break;
            case "wspoststripes":
                fragment = WSPostFragment.newInstance(pagetype, container_id, featured, loggedIn, false);
                break;
            case "wspoststripeswithheader":
                fragment = WSPostFragment.newInstance(pagetype, container_id, featured, loggedIn, true);
                break;
            case "wsposttimelinewithheader":
                fragment = WSPostFragment.newInstance(pagetype, container_id, featured, loggedIn, true);
                break;

            // The two web-related calls in this switch differ. The web page types below pass url
            // from entry.getUrl, not from the content id.
            case "wsaudioplayer":
                fragment = WSAudioPlayerFragment.newInstance(content_id, true, loggedIn);
                break;

            case "wspersonbio":
                fragment = WSPersonBioFragment.newInstance(content_id, loggedIn);

                break;

            case "wsfloorplan":
                fragment = WSImageFragment.newInstance(content_id, loggedIn);
                break;

            case "wscontentmap":
                fragment = WSContentMapFragment.newInstance(content_id, loggedIn);
                break;

            // All four types open the same web fragment, and url may be null if getUrl failed
            // above.
            case "wslink":
            case "wshtmlhelp":
            case "wshtmlpages":
            case "wshtmlpage":
                fragment = WSWebFragment.newInstance(content_id, url, loggedIn);
                break;

            // In the list cases, the last argument is true for every "withheader" type but also
            // for several types without that suffix, such as wscontactlist and wstopicslist. It
            // therefore cannot be inferred from the type name.
            case "wslinklistwithheader":
            case "wsimagepicturezoomlistwithheader":
            case "wsimagelinklistwithheader":
                type = ContentAdapter.LINK_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;
            case "wsimagelinklist":
            case "wsimagepicturezoomlist":
            case "wslinklist":
                type = ContentAdapter.LINK_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;
            case "wsimagepersonslist":
                type = ContentAdapter.PERSON_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;
            // Only this exact spelling with an upper-case "H" reaches this case. Any other casing
            // falls through to the default empty fragment.
            case "wsimagepersonslistwithHeader":
                type = ContentAdapter.PERSON_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            case "wsexerciselist":
                type = ContentAdapter.EXERCISE_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;

            // Map-list locations share the multi-page fragment with plain multi-pages. The
            // multitimetable case further down uses a different overload that also receives
            // pagetype.
            case "wsmultipage":
            case "wslocationsmaplist":
                fragment = WSMultiPageFragment.newInstance(content_id, loggedIn, true);
                break;
            case "wscontactlist":
                type = ContentAdapter.CONTACT_LIST_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            case "wssongorderedlist":
                type = ContentAdapter.CHART_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;

            case "wssonglist":
                type = ContentAdapter.SONG_ENTRY_WITH_PREVIEW;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;

            case "wssongorderedlistwithheader":
                type = ContentAdapter.CHART_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            case "wscontentstripes":
                type = ContentAdapter.STRIPE_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;

            case "wscontentstripeswithheader":
                type = ContentAdapter.STRIPE_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            // Both timeline types use the container id and the featured value, not the content id.
            case "wsposttimeline":
                fragment = WSTimelineFragment.newInstance(featured, loggedIn, container_id);
                break;
            case "wstimeline":
                fragment = WSTimelineFragment.newInstance(featured, loggedIn, container_id);
                break;

            case "wsgamelist":
                fragment = WSSubscriptionContentListFragment.newInstance(content_id, loggedIn);
                break;

            case "wsmultitimetable":
                fragment = WSMultiPageFragment.newInstance(content_id, loggedIn, pagetype, false);
                break;

            case "wseventstripes":
                type = ContentAdapter.EVENT_STRIPE_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            case "wssingleradioplayer":
                fragment = WSSingleAudioPlayerFragment.newInstance(content_id, true, false, loggedIn);
                break;

            case "wsapppromotionstripes":
                type = ContentAdapter.APPS_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            case "wsmultipreorderproductlist":
                fragment = WSMultiPagePreOrderProductListFragment.newInstance(content_id, loggedIn, true);
                break;

            case "wspostgridlist":
                type = ContentAdapter.CAM_LIST_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            // The second argument is a fixed value passed for every entry of this type.
            case "wsproductswipe":
                fragment = WSProductSwipeFragment.newInstance(content_id, 21);

                break;

            case "wsspeakerfeedback":
                fragment = WSSpeakerFeedback.newInstance(content_id, loggedIn);

                break;

            // Both anonymous group chat types are keyed by the entry's channel, not by its content
            // id.
            case "wsanongroupchat":
                fragment = WSChannelMultiPageFragment.newInstance(channel, loggedIn);

                break;

            case "wssubscriptiongroupchat":
                fragment = WSSubscriptionGroupChat.newInstance(loggedIn);

                break;

            case "wsanongroupchatlist":
                fragment = WSChannelsFragment.newInstance(channel, loggedIn);

                break;

            case "wsproductgrid":
                fragment = WSProductGridFragment.newInstance(content_id);
                break;

            case "wscurrentweather":
                fragment = WSCurrentWeather.newInstance(search_query);
                break;

            case "wshtmlimageheaderpage":

                fragment = WSHtmlImageHeaderPage.newInstance(content_id, loggedIn);

                break;
            case "wstopicslist":
                type = ContentAdapter.TOPIC_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;

            case "wslocationslist":
                type = ContentAdapter.LOCATION_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, true);
                break;
            case "wsgroupchat":
                fragment = WSGroupChatFragment.newInstance(channel, true);
                break;

            // loginRequired is passed only here. The subscription list gets the APP invitation
            // kind, and the producer list below gets CONTAINER.
            case "wssubscriptionlist":

                fragment = WSSubscriptionListFragment.newInstance(rebrand, fallback, InvitationAdapter.APP, loginRequired, loggedIn);
                break;

            case "wsproducesubscriptionlist":
                fragment = WSProduceSubscriptionListFragment.newInstance(fallback, InvitationAdapter.CONTAINER, loggedIn);
                break;

            case "wsqrcodegenerator":
                fragment = WSQRGeneratorFragment.newInstance(loggedIn);

                break;

            // App creation is the one case that reads appType and wizard.
            case "wscreateapp":
                fragment = WSAddApp.newInstance(content_id, appType, loggedIn, wizard);
                break;

            case "wssimplecalendar":
                type = ContentAdapter.SIMPLE_CALENDAR_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
                break;

            case "wsqrsubscribe":
                fragment = WSQRScanner.newInstance(loggedIn);
                break;

            case "wsappinvitationlist":
                fragment = WSAppInvitationList.newInstance(loggedIn);
                break;

            case "wschannelinvitationlist":
                fragment = WSChannelInvitationList.newInstance(loggedIn);
                break;

            case "wsjobofferslist":
                type = ContentAdapter.PERSON_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, useRootContent, loggedIn, false);
               break;

            // entry.isLoginRequired() gives the same value as the loginRequired parameter. Entries
            // that need login get the dedicated fragment whatever loggedIn is, and the others get
            // the regular voucher list.
            case "wsappvoucherlist":

                if (entry.isLoginRequired()) {
                    fragment = WSLoginRequiredVoucherList.newInstance(loggedIn);
                } else {
                    fragment = WSVoucherListFragment.newInstance(loggedIn, true);
                }

                break;

            // Uses appId and the entry title rather than the content id.
            case "wsapp":
                fragment = WSApp.newInstance(appId, title, true, loggedIn);

                break;

            case "wsqrpointsredeem":
                fragment = com.ixlelio.wsutils.g.WSQRPointsRedeemFragment.newInstance(loggedIn);
                break;

            case "wsqrvoucherredeem":
                fragment = WSQRVoucherRedeemFragment.newInstance(loggedIn);
                break;

            case "wsproducer":
                fragment = WSProducerMultiPageFragment.newInstance(content_id, loggedIn);

                break;

            // Unlike wsproducer above, this case passes container_id and featured, using the other
            // overload.
            case "wssingleproducer":
                fragment = WSProducerMultiPageFragment.newInstance(container_id,featured, loggedIn);

                break;

            // Here useRootContent is always false, even when the caller substituted the root
            // content id. The same holds for wsjobslinklist.
            case "wscontentmaplist":
                type = ContentAdapter.CONTENT_MAP_LIST_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, false, loggedIn, false);
                break;

            case "wsreport":
                fragment = WSReportFragment.newInstance(content_id, search_query, loggedIn);
                break;

            case "wsproducerboardlist":
                fragment = WSProducerBoardListFragment.newInstance(loggedIn);

                break;

            case "wslocationdetail":
                fragment = WSLocationFragment.newInstance(content_id, loggedIn);

                break;

            case "wswebshare":
                fragment = WSWebShareFragment.newInstance(loggedIn);
                break;

            // These recognised types leave fragment null, so the method returns null rather than
            // the empty fragment used for unknown types. The same holds for wsselfiecam and
            // wscontextmenu.
            case "wsshareapp":
                break;

            case "wsuserpoints":
                fragment = WSUserPointsFragment.newInstance(loggedIn);
                break;

            case "wsar": {
                fragment = WSARSetup.newInstance(content_id);
            }
            break;


            case "wsjobslinklist": {
                type = ContentAdapter.JOBS_LIST_ENTRY;

                fragment = WSContentListFragment.newInstance(content_id, sub, type, false, loggedIn, false);
            }
            break;


            case "wsselfiecam":
                break;

            case "wscontextmenu":
                break;

            case "support":

                fragment = WSSupportFragment.newInstance();
                break;

            case "wssearchlist": {

                fragment = WSSearchListFragment.newInstance(container_id, loggedIn);
            }
            break;

            // Any type not listed above, including a mistyped one, gives a blank WSEmptyFragment
            // instead of null.
            default:
                fragment = new WSEmptyFragment();
                break;
        }

        return fragment;
    }
}
