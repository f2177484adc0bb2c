/*
 * Drives the care team screen under Robolectric against StubBackend. Canned doctor and family JSON
 * is registered before the screen opens, then each test waits for the list, reads row texts,
 * clicks rows, popup menus and fields, and checks the Intents that start. The first test walks
 * both tabs of one screen. The second opens the screen several times from one base Intent with
 * different extras and checks which tab shows, whether the tab host shows, and which endpoint is
 * requested.
 */
package com.bellevio.modules.careTeam;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.menuTitles;
import static com.bellevio.TestSupport.nextAnyStarted;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.caseHistory.WPCaseHistoryActivity_;
import com.bellevio.modules.messaging.WPChatActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.specialists.WPSpecialistDetailActivity_;
import com.bellevio.stub.StubBackend;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CareTeamTest {

    /**
     * The three members differ on purpose: Kim is a vendor with a specialization, Jo has only a
     * nickname and phone, and Ben carries family fields; the tests expect different row texts and
     * popup menus from each.
     */
    static final String DR_KIM = "{\"id\":5,\"name\":\"Dr Kim\",\"isVendor\":true,\"vendorId\":2,\"mobilePhone\":\"5550199\",\"specialization\":[2]}";
    static final String NURSE = "{\"id\":6,\"nickname\":\"Nurse Jo\",\"mobilePhone\":\"5550177\"}";
    static final String BEN = "{\"id\":8,\"name\":\"Ben Lee\",\"familyRelation\":\"Spouse\",\"mobilePhone\":\"5550111\",\"email\":\"ben@example.com\"}";

    /**
     * Asserts that idleUntil succeeds before returning. Calling it again after a tab switch waits
     * for the new row count, e.g. 2 doctors first, then 1 family member.
     */
    static ListView listOf(Activity team, int count) {
        ListView lv = (ListView) team.findViewById(R.id.careTeamListView);
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.isShown()));
        return lv;
    }

    @Test
    public void seeMyCareTeamAndFamily() {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/myPatients/myDoctors", "[" + DR_KIM + "," + NURSE + "]");
        StubBackend.put("/resources/user/family/members", "[" + BEN + "]");
        Activity team = TestSupport.drawer(home, "careteam");
        ListView lv = listOf(team, 2);
        // The request log is matched as one string, so path and query order must be exactly as
        // written.
        assertTrue(StubBackend.requests().toString().contains("GET /resources/myPatients/myDoctors?slim=high&patientId=7"));
        // A null convertView makes the adapter build fresh row views for positions 0 and 1; the
        // test then clicks views inside these rows directly.
        View kim = lv.getAdapter().getView(0, null, lv), jo = lv.getAdapter().getView(1, null, lv);
        assertEquals(Arrays.asList("Dr Kim", "Cardiology"), texts(kim).subList(0, 2));
        assertEquals("Nurse Jo", texts(jo).get(0));

        lv.performItemClick(kim, 0, 0);
        Intent details = TestSupport.waitForStarted();
        assertEquals(WPSpecialistDetailActivity_.class.getName(), details.getComponent().getClassName());
        // Kim's numeric id 5 arrives as the string extra "5".
        assertEquals("5", details.getStringExtra("id"));
        kim.findViewById(R.id.imgBtnPopupMenu).performClick();
        // The expected string lists each menu title followed by a bar, so Kim's menu has exactly
        // Message and Call.
        assertEquals("Message|Call|", menuTitles());
        pick("Message");
        Intent chat = TestSupport.waitForStarted();
        assertEquals(WPChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat gets Kim's id as a long plus the whole member JSON.
        assertEquals(5L, chat.getLongExtra("targetMemberId", 0));
        assertTrue(chat.getStringExtra("targetUserJSONStr").contains("Dr Kim"));
        jo.findViewById(R.id.imgBtnPopupMenu).performClick();
        assertEquals("Call|", menuTitles());
        pick("Call");
        // Jo's menu offers only Call, which dials her phone as a tel: URI.
        assertEquals("tel:5550177", nextAnyStarted().getData().toString());

        ((TabHost) team.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 shows the family list, which reuses the same list view and now holds one row.
        lv = listOf(team, 1);
        View ben = lv.getAdapter().getView(0, null, lv);
        assertTrue(texts(ben).containsAll(Arrays.asList("Ben Lee", "5550111", "ben@example.com", "Spouse")));
        // Tapping the second text field dials Ben's phone.
        ben.findViewById(R.id.tvText2).performClick();
        assertEquals("tel:5550111", nextAnyStarted().getData().toString());
        ben.findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Medical history");
        Intent history = TestSupport.waitForStarted();
        assertEquals(WPCaseHistoryActivity_.class.getName(), history.getComponent().getClassName());
        // Referrer "CT" and Ben's id 8 as patientId; CaseHistoryTest shows that with this referrer
        // Back only closes the history screen.
        assertEquals("CT", history.getStringExtra("referrer"));
        assertEquals(8L, history.getLongExtra("patientId", 0));
        // Tapping the name field opens progress with the member's name.
        ben.findViewById(R.id.tvText1).performClick();
        Intent progress = TestSupport.waitForStarted();
        assertEquals(WPProgressActivity_.class.getName(), progress.getComponent().getClassName());
        assertEquals("Ben Lee", progress.getStringExtra("name"));
        team.findViewById(R.id.plusImageView).performClick();
        assertEquals(WPAddFamilyMemberActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
    }

    @Test
    public void emptyListsHiddenFamilyAndCarePlanTeams() {
        TestSupport.home();
        StubBackend.put("/resources/myPatients/myDoctors", "[]");
        StubBackend.put("/resources/user/family/members", "[]");
        // Each open wraps base in a new Intent, so extras from one case never carry into the next.
        Intent base = new Intent(RuntimeEnvironment.getApplication(), WPCareTeamActivity_.class);
        // originActivity "addMember" makes the screen start on tab 1, the family tab.
        Activity empty = TestSupport.open(new Intent(base).putExtra("originActivity", "addMember"));
        TabHost tabs = (TabHost) empty.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(TestSupport.idleUntil(() -> empty.findViewById(R.id.tvNoTeamMemberMsg).isShown()));
        // The family fetch is expected to carry familyId=70.
        assertTrue(StubBackend.requests().toString().contains("GET /resources/user/family/members?familyId=70"));
        tabs.setCurrentTab(0);
        // The doctors tab shows the empty message too.
        assertTrue(TestSupport.idleUntil(() -> empty.findViewById(R.id.tvNoTeamMemberMsg).isShown()));

        // hideFamily hides the whole tab host.
        Activity doctorsOnly = TestSupport.open(new Intent(base).putExtra("hideFamily", true));
        assertFalse(doctorsOnly.findViewById(android.R.id.tabhost).isShown());

        // With carePlanId 44 the team comes from the care plan endpoint, and the tab host is
        // hidden.
        StubBackend.put("/resources/carePlan/44/team", "[" + DR_KIM + "]");
        Activity planTeam = TestSupport.open(new Intent(base).putExtra("carePlanId", 44L));
        listOf(planTeam, 1);
        assertFalse(planTeam.findViewById(android.R.id.tabhost).isShown());
        assertTrue(StubBackend.requests().toString().contains("GET /resources/carePlan/44/team"));
    }
}
