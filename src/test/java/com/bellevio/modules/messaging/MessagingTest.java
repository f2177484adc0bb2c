/*
 * Robolectric tests that drive the messaging screens against a real chat client and a stub
 * backend, checking both sides of each conversation. The static helpers turn the chat library's
 * callback calls into blocking ones by idling the main looper until a result arrives. Each test
 * first sets up a channel as a care team member through a second chat client, then opens the inbox
 * or chat screen and checks what it shows. It then reads the channel back to see what the other
 * participant received. The cases cover the inbox list and a reply, starting a chat from the care
 * team list, an empty inbox that toasts on a new message and routes its tabs, and the chat
 * screen's handling of an unknown channel, blank text and back from a notification.
 */
package com.bellevio.modules.messaging;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.stub.StubBackend;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.Paginator;
import com.twilio.chat.StatusListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /** Waits for a chat callback's value. */
    static <T> T await(java.util.function.Consumer<CallbackListener<T>> call) {
        // The list lets the anonymous listener hand its value out to this method. Only the first
        // value delivered is returned. An error callback throws an AssertionError carrying the
        // chat error's message.
        List<T> got = new ArrayList<>();
        call.accept(new CallbackListener<T>() {
            @Override public void onSuccess(T value) { got.add(value); }
            @Override public void onError(ErrorInfo e) { throw new AssertionError(e.getMessage()); }
        });
        // idleUntil reports whether the condition came true. The assertion turns a callback that
        // never fires into a test failure rather than an empty list read.
        assertTrue(TestSupport.idleUntil(() -> !got.isEmpty()));
        return got.get(0);
    }

    /**
     * Same wait pattern for calls that report only success or failure. The one-element array
     * serves as a flag the listener can set from inside the lambda.
     */
    static void awaitStatus(java.util.function.Consumer<StatusListener> call) {
        boolean[] done = {false};
        call.accept(new StatusListener() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError(ErrorInfo e) { throw new AssertionError(e.getMessage()); }
        });
        assertTrue(TestSupport.idleUntil(() -> done[0]));
    }

    /** A care team member logged in to chat under their own id. */
    static ChatClient doctor(String id) {
        // Creates a separate chat client logged in under the given identity with default
        // properties, and blocks until it exists, so a test can act as the other side of a
        // conversation.
        return await(l -> ChatClient.create(RuntimeEnvironment.getApplication(), id, new ChatClient.Properties.Builder().createProperties(), l));
    }

    /** Shown texts of every row the list's adapter builds. */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh with no recycled view, and its texts are joined with "|". A row
        // reads like "Dr Kim|Cardiology|…", so tests can match on a prefix.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.join("|", TestSupport.texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }

    /** Home, then its Help tab: the inbox. */
    static Activity inbox() {
        Activity home = TestSupport.home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Switching to tab 2 makes the home screen start the inbox. The started intent is checked
        // for the inbox class before it is launched.
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPInboxActivity_.class.getName(), next.getComponent().getClassName());
        return TestSupport.open(next);
    }

    @Test
    public void seeMyInboxAndReply() throws Exception {
        ChatClient kim = doctor("5201");
        // Participants are keyed by member id as a string. The doctor's specialization code 2 is
        // expected to appear as "Cardiology" in the inbox row.
        JSONObject participants = new JSONObject()
                .put("5201", new JSONObject("{\"id\":5201,\"name\":\"Dr Kim\",\"specialization\":[2],\"isVendor\":true}"))
                .put("7", new JSONObject("{\"id\":7,\"name\":\"Ann Lee\"}"));
        JSONObject attributes = new JSONObject().put("participants", participants);
        // The private channel is created, joined and given member "7", and one message is sent,
        // all before the inbox opens. The inbox therefore has one conversation with content to
        // list.
        Channel channel = await(l -> kim.getChannels().channelBuilder().withUniqueName("chat_5201_7").withFriendlyName("Dr Kim")
                .withType(Channel.ChannelType.PRIVATE).withAttributes(attributes).build(l));
        awaitStatus(channel::join);
        awaitStatus(l -> channel.getMembers().addByIdentity("7", l));
        await((CallbackListener<Message> l) -> channel.getMessages().sendMessage(Message.options().withBody("Your results are in"), l));

        Activity inbox = inbox();
        ListView lv = (ListView) inbox.findViewById(R.id.lvChannels);
        // The channel list fills asynchronously, so the wait covers both the adapter appearing and
        // the doctor's row with its specialization.
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter() != null && rows(lv).stream().anyMatch(r -> r.startsWith("Dr Kim|Cardiology|"))));
        assertFalse(inbox.findViewById(R.id.tvNoChannelMessage).isShown());
        // The row's position is not fixed, so it is found by scanning. The earlier wait guarantees
        // the scan stops before the end of the list.
        int row = 0;
        while (!rows(lv).get(row).startsWith("Dr Kim|")) row++;
        lv.getAdapter().getView(row, null, lv).performClick();
        Intent open = TestSupport.waitForStarted();
        assertEquals(WPChatActivity_.class.getName(), open.getComponent().getClassName());
        // The chat intent must carry the channel's SID and the doctor's numeric id taken from the
        // participants attribute.
        assertEquals(channel.getSid(), open.getStringExtra("channelSID"));
        assertEquals(5201L, open.getLongExtra("targetMemberId", 0));

        Activity chat = TestSupport.open(open);
        assertTrue(TestSupport.waitForText(chat, "Your results are in"));
        assertTrue(TestSupport.shows(chat, "Dr Kim") && TestSupport.shows(chat, "Cardiology"));
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Thanks, doctor");
        chat.findViewById(R.id.btnSend).performClick();
        assertTrue(TestSupport.waitForText(chat, "Thanks, doctor"));
        // Index 0 is the doctor's opening message, so the reply sent from the screen must be index
        // 1, authored by member "7".
        List<Message> seen = await(l -> channel.getMessages().getLastMessages(10, l));
        assertEquals("7", seen.get(1).getAuthor());
        assertEquals("Thanks, doctor", seen.get(1).getMessageBody());
        // The reply must go through the chat client only: no request to the app's own backend may
        // mention chat.
        assertTrue(StubBackend.requests().stream().noneMatch(r -> r.path.contains("chat")));
    }

    @Test
    public void chatWithACareTeamMember() {
        Activity home = TestSupport.home();
        // One doctor whose specialization code 3 is expected to show as "Dermatology" on the chat
        // screen.
        StubBackend.put("/resources/myPatients/myDoctors", "[{\"id\":5301,\"name\":\"Dr Ray\",\"isVendor\":true,\"vendorId\":2,\"specialization\":[3]}]");
        Activity team = TestSupport.drawer(home, "careteam");
        ListView team_lv = (ListView) team.findViewById(R.id.careTeamListView);
        assertTrue(TestSupport.idleUntil(() -> team_lv.getAdapter() != null && team_lv.getAdapter().getCount() == 1));
        team_lv.getAdapter().getView(0, null, team_lv).findViewById(R.id.imgBtnPopupMenu).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The first popup item is fed straight to the menu's click listener, which should start a
        // chat with that doctor.
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Activity chat = TestSupport.open(TestSupport.waitForStarted());
        // A chat with no channel yet shows the empty-conversation prompt. Sending the first
        // message must create the channel.
        assertTrue(TestSupport.waitForText(chat, "No messages yet. Say hello!"));
        assertTrue(TestSupport.shows(chat, "Dr Ray") && TestSupport.shows(chat, "Dermatology"));

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hello Dr Ray");
        chat.findViewById(R.id.btnSend).performClick();
        assertTrue(TestSupport.waitForText(chat, "Hello Dr Ray"));

        // Dr Ray logs in afterwards and must find exactly one channel, with attributes that name
        // member 7 as Ann Lee.
        ChatClient ray = doctor("5301");
        Paginator<ChannelDescriptor> page = await(l -> ray.getChannels().getUserChannelsList(l));
        assertEquals(1, page.getItems().size());
        ChannelDescriptor d = page.getItems().get(0);
        assertEquals("Ann Lee", new ChannelModel(d).getAttributes().optJSONObject("participants").optJSONObject("7").optString("name"));
        Channel channel = await(l -> ray.getChannels().getChannel(d.getSid(), l));
        await((CallbackListener<Message> l) -> channel.getMessages().sendMessage(Message.options().withBody("Hi Ann, how can I help?"), l));
        // A message sent from the doctor's side must appear live on the still-open chat screen.
        assertTrue(TestSupport.waitForText(chat, "Hi Ann, how can I help?"));
    }

    @Test
    public void emptyInboxNewMessageToastAndTabs() throws Exception {
        // A fresh backend plus a new user 7107 means the chat identity has no channels, so the
        // inbox starts empty.
        TestSupport.freshBackend();
        StubBackend.addUser("zoe@example.com", "secret", "{\"id\":7107,\"userId\":\"7107\",\"name\":\"Zoe Fox\",\"familyId\":\"71\",\"organizationId\":3}");
        Activity home = TestSupport.open(TestSupport.login("zoe@example.com", "secret"));
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Activity inbox = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.idleUntil(() -> inbox.findViewById(R.id.tvNoChannelMessage).isShown()));

        ChatClient lee = doctor("5401");
        // This channel has no friendly name or attributes; only the message arrival is under test.
        Channel channel = await(l -> lee.getChannels().channelBuilder().withUniqueName("chat_5401_7107").withType(Channel.ChannelType.PRIVATE).build(l));
        awaitStatus(channel::join);
        awaitStatus(l -> channel.getMembers().addByIdentity("7107", l));
        await((CallbackListener<Message> l) -> channel.getMessages().sendMessage(Message.options().withBody("Hello Zoe"), l));
        // The new message on a channel the inbox did not list must raise a toast.
        assertTrue(TestSupport.idleUntil(() -> "Received new message".equals(ShadowToast.getTextOfLatestToast())));

        TabHost tabs = (TabHost) inbox.findViewById(android.R.id.tabhost);
        // From the inbox, tab 3 is refused: the current tab stays 2 and nothing is started.
        tabs.setCurrentTab(3);
        assertEquals(2, tabs.getCurrentTab());
        assertNull(TestSupport.nextStarted());
        tabs.setCurrentTab(1);
        assertEquals(com.bellevio.modules.tasks.WPTaskActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        // The care team shortcut opens the care team with the family section hidden.
        inbox.findViewById(R.id.llCareTeamWrapper).performClick();
        Intent team = TestSupport.waitForStarted();
        assertEquals(com.bellevio.modules.careTeam.WPCareTeamActivity_.class.getName(), team.getComponent().getClassName());
        assertTrue(team.getBooleanExtra("hideFamily", false));
    }

    @Test
    public void chatRefusesEmptyTextUnknownTargetsAndReturnsToTheInboxFromANotification() {
        TestSupport.home();
        // Each case copies this base intent, so extras added for one case never leak into the
        // next.
        Intent base = new Intent(RuntimeEnvironment.getApplication(), WPChatActivity_.class);
        // An unknown channel SID must show an error and disable sending.
        Activity nobody = TestSupport.open(new Intent(base).putExtra("channelSID", "CHmissing"));
        assertTrue(TestSupport.waitForText(nobody, "This conversation could not be opened."));
        assertFalse(nobody.findViewById(R.id.btnSend).isEnabled());

        // A target id and name with channel SID "0" open an empty chat with that person. Marking
        // the origin as a notification changes where back goes.
        Activity chat = TestSupport.open(new Intent(base).putExtra("targetMemberId", 5501L).putExtra("name", "Dr Bo")
                .putExtra("channelSID", "0").putExtra("originActivity", "GCM Notification"));
        assertTrue(TestSupport.waitForText(chat, "No messages yet. Say hello!"));
        assertTrue(TestSupport.shows(chat, "Dr Bo"));
        ((EditText) chat.findViewById(R.id.etMessage)).setText("   ");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("Please enter a message.", String.valueOf(((EditText) chat.findViewById(R.id.etMessage)).getError()));
        // Back from a chat opened by a notification starts the inbox and finishes the chat screen.
        chat.findViewById(R.id.imgv_back).performClick();
        assertEquals(WPInboxActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }
}
