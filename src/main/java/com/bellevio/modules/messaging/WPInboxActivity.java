/*
 * Shows the user's chat channels as a list, most recently updated first, under a four-tab bar
 * whose third tab is this screen. Once the views are bound, the activity reads the patient id,
 * builds the tabs once and takes the shared BasicChatClient from WPApplication. If that client has
 * no ChatClient yet, one is created and setup waits for onLoginFinished; otherwise setup continues
 * at once. chatClientReady registers the activity as the client's listener and binds the adapter.
 * getChannels then walks the paged channel descriptors into a map keyed by channel sid, and
 * afterwards merges the subscribed Channel objects over them. Each change to the map is copied
 * into adapterContents, sorted and announced to the adapter, while skipChangeEvent lets the code
 * reselect the third tab without reacting to its own change.
 */
package com.bellevio.modules.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.Channels;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Paginator;
import com.twilio.chat.User;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_inbox)
public class WPInboxActivity extends WPBaseActivity implements
        ChatClientListener, TabHost.OnTabChangeListener, BasicChatClient.LoginListener {

    /**
     * Reassigned from the chat client on each load; it supplies both the paged descriptor list and
     * the subscribed channels.
     */
    private Channels channelsObject;

    /**
     * Keyed by channel sid, so a later entry for the same sid replaces the earlier one.
     * getSubscribedChannels relies on this to swap a descriptor-based model for one built from the
     * full Channel. The map is cleared at the start of each load.
     */
    private LinkedHashMap<String, ChannelModel> channels = new LinkedHashMap<String, ChannelModel>();

    @Pref
    BelleVioPreferences_ preference;

    @ViewById
    ListView lvChannels;

    @ViewById
    ProgressBar pbLoadingImage;

    /**
     * setupListView hands this same list instance to the adapter, and refreshChannelList refills
     * it in place. Assigning a new list to this field would leave the adapter showing the old one.
     */
    private List<ChannelModel> adapterContents = new ArrayList<ChannelModel>();

    @ViewById
    TextView tvNoChannelMessage;

    @ViewById
    RelativeLayout rloPictureWrapper;

    private BasicChatClient basicClient;

    private Long patientId;

    TabHost tabHost;

    /**
     * Makes getTabs add the four tabs only on the first bindAdapter call.
     */
    private boolean isTabCreated = false;

    @Bean
    WPChannelAdapter adapter;

    @ViewById(R.id.imgv_back)
    ImageView imgv_back;

    @AfterViews
    void bindAdapter() {


        patientId = Long.valueOf(preference.userId().get());
        configureActionBarComponent("Help", "inbox");

        if (!isTabCreated)
            getTabs();

        basicClient = WPApplication.get().getBasicClient();
        // createChatClient gets this activity as its LoginListener, so without a client the list
        // is set up only when onLoginFinished calls chatClientReady.
        if (basicClient.getChatClient() == null) {
            basicClient.createChatClient(this);
        } else {
            // If we already have a chat client, use it.
            chatClientReady();
        }
    }

    private void chatClientReady() {

        // The activity receives the client's ChatClientListener callbacks from here until
        // onDestroy clears them.
        basicClient.getChatClient().setListener(this);
        setupListView();
    }

    private void setupListView() {
        adapter.channels = adapterContents;

        // Add the adapter that will be used to populate the ListView with data.
        this.lvChannels.setAdapter(this.adapter);

        getChannels();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the channels on each return to the screen. getChannels returns at once while no
        // chat client exists, so in that case the first load comes from login instead.
        getChannels();

        // Index 2 is the Help tab, the third one added in getTabs. After the user picks another
        // tab, that tab is still selected when this activity resumes, so Help is selected again.
        // skipChangeEvent is set first so onTabChanged ignores this change instead of starting an
        // activity.
        if (tabHost != null && tabHost.getCurrentTab() != 2) {
            skipChangeEvent = true;
            tabHost.setCurrentTab(2);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches from the shared chat client so its callbacks stop reaching a destroyed
        // activity.
        if (basicClient != null && basicClient.getChatClient() != null)
            basicClient.getChatClient().setListener(null);
        super.onDestroy();
    }

    @Click(R.id.imgv_back)
    void clickBack() {
        finish();
    }

    /**
     * Rebuilds the shown list from every value in the map, so entries dropped from the map
     * disappear here too. Runs after each descriptor page and after the subscribed channels are
     * merged.
     */
    private void refreshChannelList() {
        adapterContents.clear();
        adapterContents.addAll(channels.values());
        // Sort descending in date order

        try {
            Collections.sort(adapterContents, new CustomChannelComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Puts null models before all others, then orders by update date, latest first. rhs is
     * compared to lhs, so when lhs was updated after rhs the result is negative and lhs sorts
     * ahead.
     */
    private class CustomChannelComparator implements Comparator<ChannelModel> {

        @Override
        public int compare(ChannelModel lhs, ChannelModel rhs) {
            if (lhs == null) {
                return (rhs == null ? 0 : -1);
            }

            if (rhs == null) {
                return 1;
            }

            return rhs.getDateUpdatedAsDate().compareTo(
                    lhs.getDateUpdatedAsDate());
        }

    }

    @Override
    public void onChannelJoined(final Channel channel) {
        System.out.print("Received onChannelJoined callback for channel |"
                + channel.getFriendlyName() + "|");
    }

    @Override
    public void onChannelAdded(final Channel channel) {
    }

    @Override
    public void onChannelUpdated(final Channel channel,
                                 final Channel.UpdateReason updateReason) {
    }

    @Override
    public void onChannelDeleted(final Channel channel) {
    }

    @Override
    public void onChannelInvited(final Channel channel) {
    }

    @Override
    public void onChannelSynchronizationChange(final Channel channel) {
        System.out.print("Received onChannelSynchronizationChange callback for channel |"
                + channel.getFriendlyName()
                + "| with new status "
                + channel.getStatus().toString());
    }

    @Override
    public void onClientSynchronization(final ChatClient.SynchronizationStatus status) {
        System.out.print("Received onClientSynchronization callback "
                + status.toString());
    }

    @Override
    public void onNewMessageNotification(final String channelSid,
                                         final String messageSid, final long messageIndex) {
        System.out.print("Received new message");
        // Only a toast is shown; the channel list is not reloaded for a new message.
        WPApplication.get().showToast("Received new message");
    }

    @Override
    public void onAddedToChannelNotification(final String channelSid) {
    }

    @Override
    public void onInvitedToChannelNotification(final String channelSid) {
    }

    @Override
    public void onRemovedFromChannelNotification(final String channelSid) {
    }

    @Override
    public void onUserUpdated(final User user, final User.UpdateReason updateReason) {
        System.out.print("Received onUserUpdated callback for "
                + updateReason.toString());
    }

    @Override
    public void onUserSubscribed(final User user) {
        System.out.print("Received onUserSubscribed callback");
    }

    @Override
    public void onUserUnsubscribed(final User user) {
        System.out.print("Received onUserUnsubscribed callback");
    }

    @Override
    public void onNotificationSubscribed() {
    }

    @Override
    public void onNotificationFailed(final ErrorInfo errorInfo) {
    }

    @Override
    public void onError(final ErrorInfo errorInfo) {
        WPApplication.get().showError("Received error", errorInfo);
    }

    @Override
    public void onConnectionStateChange(
            final ChatClient.ConnectionState connectionState) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onTokenAboutToExpire() {
    }

    @Override
    public void onLoginStarted() {

    }

    @Override
    public void onLoginFinished() {
        // Reached after bindAdapter's createChatClient(this) and continues the setup that an
        // existing client starts directly.
        chatClientReady();
    }

    @Override
    public void onLoginError(final String errorMessage) {

    }

    @Override
    public void onLogoutFinished() {

    }

    /**
     * Handles one page, then recurses through requestNextPage until no page remains, so pages are
     * added one after another. The list refreshes after each page, and the subscribed channels are
     * merged only after the last page.
     */
    private void getChannelsPage(
            final Paginator<ChannelDescriptor> channelDescriptorPaginator) {

        for (final ChannelDescriptor cd : channelDescriptorPaginator.getItems()) {
            System.out.print("Adding channel descriptor for sid|" + cd.getSid()
                    + "| friendlyName " + cd.getFriendlyName());

            channels.put(cd.getSid(), new ChannelModel(cd));

        }

        refreshChannelList();

        if (channelDescriptorPaginator.hasNextPage()) {
            channelDescriptorPaginator
                    .requestNextPage(new CallbackListener<Paginator<ChannelDescriptor>>() {
                        @Override
                        public void onSuccess(
                                final Paginator<ChannelDescriptor> channelDescriptorPaginator) {
                            getChannelsPage(channelDescriptorPaginator);
                        }
                    });
        } else {
            getSubscribedChannels();
        }
    }

    /**
     * Reads the subscribed channels the client already holds, with no callback. Models built from
     * these Channel objects replace same-sid descriptor models in the map. Each Channel is also
     * stored by sid in the shared client's channelStore.
     */
    void getSubscribedChannels() {
        channelsObject = basicClient.getChatClient().getChannels();

        final List<Channel> channels = channelsObject.getSubscribedChannels();

        boolean newChannelFound = false;

        rloPictureWrapper.setVisibility(View.GONE);

        // With no subscribed channels the empty-state message is shown, and the descriptor entries
        // already copied into the adapter list are left as they are.
        if (channels == null || channels.isEmpty()) {
            tvNoChannelMessage.setVisibility(View.VISIBLE);
            return;
        }

        lvChannels.setVisibility(View.VISIBLE);

        for (final Channel channel : channels) {

            newChannelFound = true;

            this.channels.put(channel.getSid(), new ChannelModel(channel));

            WPApplication.get().getBasicClient().channelStore.put(channel.getSid(), channel);
        }

        if (newChannelFound) {
            refreshChannelList();
        }

        tvNoChannelMessage.setVisibility(View.GONE);
    }

    /**
     * Returns quietly while there is no chat client. Otherwise it clears the map and requests the
     * first page of the user's channel descriptors, which getChannelsPage then follows to the end.
     */
    private void getChannels() {
        if (channels == null || basicClient == null
                || basicClient.getChatClient() == null)
            return;

        channelsObject = basicClient.getChatClient().getChannels();
        final CallbackListener<Paginator<ChannelDescriptor>> channelPage = new CallbackListener<Paginator<ChannelDescriptor>>() {
            @Override
            public void onSuccess(
                    final Paginator<ChannelDescriptor> channelDescriptorPaginator) {
                getChannelsPage(channelDescriptorPaginator);
            }
        };

        // The map is emptied before the request, but adapterContents keeps the old rows until the
        // first page arrives and refreshChannelList copies the map again.
        channels.clear();
        channelsObject.getUserChannelsList(channelPage);
    }

    @Override
    public void onTabChanged(final String tabId) {

        // A pending skipChangeEvent swallows exactly one change event and is then reset.
        if (skipChangeEvent) {
            skipChangeEvent = false;
            return;
        }

        if (tabId.equalsIgnoreCase("tabTasks")) {
            final Intent intent = new Intent(getApplicationContext(),
                    WPTaskActivity_.class);

            intent.putExtra("patientId", patientId);
            startActivity(intent);
        } else if (tabId.equalsIgnoreCase("tabNotifications")) {
            final Intent intent = new Intent(getApplicationContext(),
                    WPHomeActivity_.class);

            intent.putExtra("patientId", patientId);
            startActivity(intent);
        } else if (tabId.equalsIgnoreCase("tabMore")) {
            // More opens the side drawer instead of a screen, then puts the selection back on the
            // Help tab and marks that switch to be skipped.
            mDrawerLayout.openDrawer(Gravity.LEFT);

            skipChangeEvent = true;
            tabHost.setCurrentTab(2);
        } else if (tabId.equalsIgnoreCase("tabCareTeam")) {

            // Selecting Help starts a new instance of this activity.
            final Intent intent = new Intent(getApplicationContext(), WPInboxActivity_.class);
            startActivity(intent);
        }

    }

    @Click(R.id.llCareTeamWrapper)
    void navigateToCareTeam() {
        final Intent intent = new Intent(getApplicationContext(),
                WPCareTeamActivity_.class);

        intent.putExtra("hideFamily", true); // hide family

        startActivity(intent);
    }

    /**
     * Set just before code changes the selected tab itself, and cleared by onTabChanged when it
     * swallows that event.
     */
    private boolean skipChangeEvent = false;

    void getTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        setNewTab(this, tabHost, "tabNotifications", "Home", R.id.tab1);
        setNewTab(this, tabHost, "tabTasks", "My Day", R.id.tab2);
        setNewTab(this, tabHost, "tabCareTeam", "Help", R.id.tab3);
        setNewTab(this, tabHost, "tabMore", "More", R.id.tab4);

        // Runs before the listener is attached, so building the tabs never triggers onTabChanged.
        tabHost.setCurrentTab(2);
        tabHost.setOnTabChangedListener(this);
        isTabCreated = true;
    }

    private void setNewTab(final Context context, final TabHost tabHost, final String tag,
                           final String title, final int contentID) {
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        // The content id also acts as the key getTabIndicator uses to choose the icon.
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, contentID));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    /**
     * The Help tab's title is bold to mark this screen, and any id outside the four tabs falls
     * back to the launcher icon.
     */
    private View getTabIndicator(final Context context, final String title, final int index) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.tab_layout, null);
        final TextView tv = (TextView) view.findViewById(R.id.tvTab);
        final ImageView imgvTabIcon = (ImageView) view.findViewById(R.id.imgvTabIcon);

        tv.setText(title);

        switch (index) {
            case R.id.tab1:
                imgvTabIcon.setImageResource(R.drawable.nav_home);
                break;
            case R.id.tab2:
                imgvTabIcon.setImageResource(R.drawable.nav_myday);
                break;
            case R.id.tab3:
                imgvTabIcon.setImageResource(R.drawable.nav_inbox);
                tv.setTypeface(null, Typeface.BOLD);
                break;
            case R.id.tab4:
                imgvTabIcon.setImageResource(R.drawable.more);
                break;
            default:
                imgvTabIcon.setImageResource(R.drawable.ic_launcher);
                break;
        }

        return view;
    }
}
