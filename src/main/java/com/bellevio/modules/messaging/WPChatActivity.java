/*
 * Runs one conversation screen: it reads the intent extras, shows the target's header, then gets a
 * channel and streams its messages. Control goes bindChat, then (through createChatClient and
 * onLoginFinished when the shared client is not ready) openChannel, which takes a known channel by
 * sid or falls to openConversation and createConversation. Every path that ends with a channel
 * goes through channelReady and then loadMessages. The ready channel is put in the shared client's
 * channelStore, and this activity stays its listener until onDestroy. MessageAdapter renders the
 * messages list, which loadMessages and onMessageAdded append to.
 */
package com.bellevio.modules.messaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversation with one person (a care team member, the care coordinator or the sender of a chat
 * notification). Extras: channelSID (when the channel is known), targetUserJSONStr,
 * targetMemberId, and optionally name, speciality, originActivity. Without a known
 * channel it opens, or starts, the private channel of the member and the target.
 */
@SuppressLint("NewApi")
@EActivity(R.layout.activity_chat)
public class WPChatActivity extends Activity implements ChannelListener, BasicChatClient.LoginListener {

    /** Newest messages shown when the conversation opens. */
    private static final int MESSAGE_COUNT = 50;

    /**
     * Pattern for the time shown under each message.
     */
    private static final String MESSAGE_TIME_FORMAT = "MMM dd, hh:mm a";

    @ViewById
    TextView tvUserName;

    @ViewById
    TextView tvSpeciality;

    @ViewById
    ImageView imgvUserPic;

    @ViewById
    ListView lvMessages;

    @ViewById
    TextView tvNoMessage;

    @ViewById
    ProgressBar pbLoading;

    @ViewById
    EditText etMessage;

    @ViewById
    Button btnSend;

    /**
     * Taken from WPApplication; its chat client and channelStore outlive this screen.
     */
    private BasicChatClient basicClient;

    private Channel channel;

    /**
     * Starts as the intent extra, then becomes the sid of whichever channel channelReady keeps.
     */
    private String channelSID;

    private String targetUserJSONStr;

    private User targetUser;

    /**
     * 0 when unknown; openConversation refuses to find or start a conversation without a positive
     * id.
     */
    private long targetMemberId;

    private String targetName;

    private String speciality;

    /**
     * Only the value "GCM Notification" changes behaviour, in onBackPressed.
     */
    private String originActivity;

    /** Shown oldest first; the adapter reads this list. */
    private final List<Message> messages = new ArrayList<Message>();

    private MessageAdapter adapter;

    @AfterViews
    void bindChat() {
        // Every extra is optional; with no bundle all fields stay null or 0, and the screen ends
        // on the unavailable message, since no sid and no target id leave nothing to open.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            channelSID = bundle.getString("channelSID");
            targetUserJSONStr = bundle.getString("targetUserJSONStr");
            targetMemberId = bundle.getLong("targetMemberId", 0L);
            targetName = bundle.getString("name");
            speciality = bundle.getString("speciality");
            originActivity = bundle.getString("originActivity");
        }
        readTargetUser(targetUserJSONStr);
        renderHeader();

        adapter = new MessageAdapter();
        lvMessages.setAdapter(adapter);
        // Sending stays off and the spinner shows until loadMessages has the history, so nothing
        // is sent before a channel is open.
        btnSend.setEnabled(false);
        tvNoMessage.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);

        basicClient = WPApplication.get().getBasicClient();
        // Without a chat client yet, the channel is opened from onLoginFinished.
        if (basicClient.getChatClient() == null) {
            // createChatClient calls onLoginFinished at once if a client already exists, or later
            // once one is created; either way openChannel runs from there.
            basicClient.createChatClient(this);
        } else {
            openChannel();
        }
    }

    /**
     * The target as a User; a missing or unreadable JSON leaves it null.
     */
    private void readTargetUser(String userJSON) {
        if (StringUtils.isBlank(userJSON)) {
            return;
        }
        try {
            // A malformed JSON is logged and leaves targetUser null; the header then uses the name
            // extra.
            targetUser = new Gson().fromJson(userJSON, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id extra wins; the user's id fills it only when the extra was missing or not
        // positive.
        if (targetUser != null && targetMemberId <= 0) {
            targetMemberId = targetUser.id;
        }
    }

    /**
     * Name (the user's, else the name extra), speciality and picture of the person the member is
     * talking to.
     */
    private void renderHeader() {
        // A parsed user takes priority over the name extra.
        tvUserName.setText(targetUser != null ? targetUser.name : targetName);

        String specialityText = speciality;
        if (StringUtils.isBlank(specialityText) && targetUser != null && targetUser.specialization != null
                && !targetUser.specialization.isEmpty()) {
            // A speciality extra wins; otherwise WPUtil turns the user's specialization list into
            // text.
            specialityText = WPUtil.readSpecialities(this, targetUser.specialization);
        }
        tvSpeciality.setText(specialityText);
        tvSpeciality.setVisibility(StringUtils.isNotBlank(specialityText) ? View.VISIBLE : View.GONE);

        // Reset first, because renderHeader runs again from channelReady, possibly with a user
        // read only then.
        imgvUserPic.setImageResource(R.drawable.default_user);
        if (targetUser != null && targetUser.imageIds != null && !targetUser.imageIds.isEmpty()) {
            VolleyHelper.init(getApplicationContext());
            ImageLoader mImageLoader = VolleyHelper.getImageLoader();
            String imageUrl = "https://backend.example//resources/images/" + String.valueOf(targetUser.imageIds.get(0));
            mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user));
        }
    }

    /**
     * Opens the channel by sid when one is given (from the client's store first). An unknown sid,
     * or none ("0" from a notification without one), falls back to the member's conversation with
     * the target.
     */
    private void openChannel() {
        // A notification without a channel passes "0", which skips the sid lookup and goes
        // straight to the member's conversation with the target.
        if (StringUtils.isNotBlank(channelSID) && !channelSID.equals("0")) {
            // A channel already opened by the inbox or an earlier chat screen is reused without
            // asking the chat service again.
            Channel stored = basicClient.channelStore.get(channelSID);
            if (stored != null) {
                channelReady(stored);
                return;
            }
            basicClient.getChatClient().getChannels().getChannel(channelSID, new CallbackListener<Channel>() {
                @Override
                public void onSuccess(Channel result) {
                    channelReady(result);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // An unknown sid is not treated as an error; the conversation is looked up by
                    // its unique name instead.
                    openConversation();
                }
            });
        } else {
            openConversation();
        }
    }

    /**
     * Finds the private channel of the member and the target by its unique name, or starts it.
     */
    private void openConversation() {
        final String myIdentity = basicClient.getIdentity();
        // Both ends are needed to build the unique name; the member's identity is null when no
        // member is logged in.
        if (targetMemberId <= 0 || myIdentity == null) {
            showUnavailable("This conversation could not be opened.");
            return;
        }
        final String uniqueName = getConversationName(myIdentity, String.valueOf(targetMemberId));
        // Looked up by unique name; any failure here is taken as not yet existing, and the channel
        // is created.
        basicClient.getChatClient().getChannels().getChannel(uniqueName, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel result) {
                channelReady(result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                createConversation(uniqueName);
            }
        });
    }

    /**
     * Creates the private channel, joins it and adds the target. Its attributes name both
     * participants, so the inbox can show who it is with.
     */
    private void createConversation(String uniqueName) {
        // The header text (the user's name or the name extra) becomes the channel's friendly name,
        // which the inbox falls back to.
        String friendlyName = tvUserName.getText().toString();
        basicClient.getChatClient().getChannels().channelBuilder()
                .withUniqueName(uniqueName)
                .withFriendlyName(friendlyName)
                .withType(Channel.ChannelType.PRIVATE)
                .withAttributes(getParticipantsAttributes())
                .build(new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(final Channel created) {
                        // Steps run strictly in order: create, join as the member, add the target
                        // by identity, then channelReady. A failure at any step stops there with a
                        // toast and, as channel is still null, the unavailable message.
                        created.join(new StatusListener() {
                            @Override
                            public void onSuccess() {
                                created.getMembers().addByIdentity(String.valueOf(targetMemberId), new StatusListener() {
                                    @Override
                                    public void onSuccess() {
                                        channelReady(created);
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        chatError("Could not add the recipient", errorInfo);
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                chatError("Could not join the conversation", errorInfo);
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        chatError("Could not start the conversation", errorInfo);
                    }
                });
    }

    /**
     * Same name whichever of the two starts the conversation.
     */
    private static String getConversationName(String identity, String otherIdentity) {
        // Identities compare as strings, not numbers: for "42" and "7", "42" sorts first because
        // '4' comes before '7', giving "chat_42_7" whether called as (42, 7) or (7, 42).
        return identity.compareTo(otherIdentity) <= 0
                ? "chat_" + identity + "_" + otherIdentity
                : "chat_" + otherIdentity + "_" + identity;
    }

    /**
     * {"participants": {memberId: member, targetId: target}}, each a short User JSON.
     */
    private JSONObject getParticipantsAttributes() {
        // The participants key is put last, so any JSON or number error leaves the returned object
        // empty.
        JSONObject attributes = new JSONObject();
        try {
            JSONObject participants = new JSONObject();
            User member = WPApplication.get().member;
            if (member == null) {
                // Without a stored member, the member's entry carries only the stored name.
                member = new User();
                member.name = WPApplication.get().memberName;
            }
            // The member's key and id both come from the chat identity; a non-numeric identity
            // throws NumberFormatException, caught below.
            participants.put(basicClient.getIdentity(), getParticipantJSON(member, Long.valueOf(basicClient.getIdentity())));

            User target = targetUser != null ? targetUser : new User();
            if (StringUtils.isBlank(target.name)) {
                // A nameless target takes the header text, so the inbox can still show a name.
                target.name = tvUserName.getText().toString();
            }
            participants.put(String.valueOf(targetMemberId), getParticipantJSON(target, targetMemberId));
            attributes.put(ChannelModel.PARTICIPANTS, participants);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return attributes;
    }

    private static JSONObject getParticipantJSON(User user, long id) throws JSONException {
        // Only the id, name, nickname, image ids, specialization and vendor fields are copied; the
        // id is the one passed in, not the source user's.
        User participant = new User();
        participant.id = id;
        participant.name = user.name;
        participant.nickname = user.nickname;
        participant.imageIds = user.imageIds;
        participant.specialization = user.specialization;
        participant.vendorId = user.vendorId;
        participant.isVendor = user.isVendor;
        return new JSONObject(new Gson().toJson(participant));
    }

    /**
     * Keeps the channel, joins it if needed, then loads its messages and listens for new ones.
     */
    private void channelReady(final Channel readyChannel) {
        channel = readyChannel;
        channelSID = readyChannel.getSid();
        // Stored by sid so the inbox or a later chat screen can reuse it; BasicChatClient.shutdown
        // clears the store.
        basicClient.channelStore.put(readyChannel.getSid(), readyChannel);

        // When opened by sid alone the target is unknown until now; the participants attribute
        // gives its User JSON, and targetMemberId from it if still unset.
        if (targetUser == null) {
            // Opened from a sid alone: the target comes from the channel's participants.
            readTargetUser(new ChannelModel(readyChannel).getTargetUserJSONStr(basicClient.getIdentity()));
        }
        renderHeader();

        // Already a member: no second join.
        if (readyChannel.getStatus() == Channel.ChannelStatus.JOINED) {
            loadMessages();
        } else {
            readyChannel.join(new StatusListener() {
                @Override
                public void onSuccess() {
                    loadMessages();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    chatError("Could not join the conversation", errorInfo);
                }
            });
        }
    }

    private void loadMessages() {
        // From here this activity gets onMessageAdded for the channel until onDestroy removes it.
        channel.addListener(this);
        channel.getMessages().getLastMessages(MESSAGE_COUNT, new CallbackListener<List<Message>>() {
            @Override
            public void onSuccess(List<Message> result) {
                // getLastMessages returns up to MESSAGE_COUNT (50) of the newest messages; they
                // are appended after whatever the list already holds.
                messages.addAll(result);
                pbLoading.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                refreshMessages();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                chatError("Could not load the messages", errorInfo);
            }
        });
    }

    private void refreshMessages() {
        adapter.notifyDataSetChanged();
        tvNoMessage.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        if (!messages.isEmpty()) {
            // Scrolls to the newest message, the last in the list.
            lvMessages.setSelection(messages.size() - 1);
        }
    }

    /**
     * Sends the typed text; it shows up through onMessageAdded.
     */
    @Click(R.id.btnSend)
    void sendMessage() {
        // Trimmed, so input of only spaces counts as empty and gets the field error.
        final String text = etMessage.getText().toString().trim();
        if (text.isEmpty()) {
            etMessage.setError("Please enter a message.");
            return;
        }
        // Without a kept channel the tap is ignored.
        if (channel == null) {
            return;
        }
        // Off while sending so repeated taps do not send the text twice; both outcomes turn it
        // back on.
        btnSend.setEnabled(false);
        channel.getMessages().sendMessage(Message.options().withBody(text), new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message message) {
                // The text is cleared only on success, so a failed message stays in the field for
                // another try.
                etMessage.setText("");
                btnSend.setEnabled(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                btnSend.setEnabled(true);
                WPApplication.get().showError("Message not sent", errorInfo);
            }
        });
    }

    @Override
    public void onMessageAdded(Message message) {
        // Both the member's sent messages and the other person's arrive here; sendMessage never
        // adds to the list itself.
        messages.add(message);
        refreshMessages();
    }

    private void chatError(String text, ErrorInfo errorInfo) {
        WPApplication.get().showError(text, errorInfo);
        // Only failures before a channel is kept switch the screen to the unavailable message;
        // later ones only toast.
        if (channel == null) {
            showUnavailable("This conversation could not be opened.");
        }
    }

    /**
     * Stops the spinner, blocks sending and shows the reason where the empty-list text goes.
     */
    private void showUnavailable(String text) {
        pbLoading.setVisibility(View.GONE);
        btnSend.setEnabled(false);
        tvNoMessage.setText(text);
        tvNoMessage.setVisibility(View.VISIBLE);
    }

    @Click(R.id.imgv_back)
    void clickBack() {
        onBackPressed();
    }

    /**
     * Opened from a notification there is no screen behind this one, so Back goes to the inbox.
     */
    @Override
    public void onBackPressed() {
        // The inbox is started only while a member is logged in; otherwise Back just closes the
        // screen.
        if ("GCM Notification".equalsIgnoreCase(originActivity) && WPApplication.get().patientId != null) {
            startActivity(new Intent(getApplicationContext(), WPInboxActivity_.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (channel != null) {
            // The channel can outlive this screen in channelStore, so the listener is removed to
            // stop callbacks into a destroyed activity.
            channel.removeListener(this);
        }
        super.onDestroy();
    }

    //======================================
    // Chat client Listener
    //===================================

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFinished() {
        // Reached from createChatClient in bindChat, at once or once the client has been created.
        openChannel();
    }

    @Override
    public void onLoginError(String errorMessage) {
        // Also reached when no member is logged in, since createChatClient reports that through
        // onLoginError.
        showUnavailable("Chat is not available right now. Please log in again.");
    }

    @Override
    public void onLogoutFinished() {
    }

    /**
     * Message rows: the member's own on the right, the other person's on the left.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(WPChatActivity.this).inflate(R.layout.view_chat_message_item, parent, false);
            Message message = getItem(position);
            // A message is the member's when its author equals the member's chat identity; one
            // with no author is shown as the other person's.
            boolean mine = message.getAuthor() != null && message.getAuthor().equals(basicClient.getIdentity());

            LinearLayout loMessageRow = (LinearLayout) view.findViewById(R.id.loMessageRow);
            LinearLayout loMessageBubble = (LinearLayout) view.findViewById(R.id.loMessageBubble);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            TextView tvMessageTime = (TextView) view.findViewById(R.id.tvMessageTime);

            loMessageRow.setGravity(mine ? Gravity.END : Gravity.START);
            loMessageBubble.setBackgroundResource(mine ? R.color.myMessageBackground : R.color.gray);
            tvMessage.setText(message.getMessageBody());
            tvMessageTime.setText(DateUtils.getFormattedDateString(message.getDateCreatedAsDate(), MESSAGE_TIME_FORMAT));
            return view;
        }
    }
}
