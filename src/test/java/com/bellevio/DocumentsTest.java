/*
 * Robolectric tests of the document screens against the stub backend: reaching a case's
 * attachments from Past Care and downloading one, opening a benefit link in the in-app web page,
 * and the empty, link-less and failed-download cases. Nothing is really fetched; the shadow
 * DownloadManager records each queued request, and finishDownload plays the system's part by
 * setting its status and sending the completion broadcast the screen waits for. Each test first
 * calls TestSupport.home, which resets the backend, so stubs are put only after it.
 */
package com.bellevio;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevio.modules.benefits.WPBenefitDetailActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * One case for patient 7, the member's id in TestSupport.MEMBER; its serviceName is the text
     * the case list waits for, and id 31 is the caseId that DOCUMENTS answers for.
     */
    static final String CASES = "[{\"id\":31,\"patientId\":7,\"patientName\":\"Ann Lee\",\"openDate\":\"02/10/2024\",\"serviceName\":\"Knee consult\","
            + "\"netBill\":120.5,\"itemCollection\":{\"itemsCountMap\":{\"documents\":1}}}]";

    /**
     * Both file names sit in one comma-joined documentName, with the ids in the same order; the
     * listing shows them as two rows, so row 1 is notes.pdf with id 5002.
     */
    static final String DOCUMENTS = "[{\"id\":92,\"caseId\":31,\"documentName\":\"xray.pdf,notes.pdf\",\"documentId\":[5001,5002]}]";

    /** Lays the list out (as the screen would draw it) and returns its row at this position. */
    /** Past Care, the case, its Attachment tile, the attachment row: the document list it opens. */
    static Activity caseAttachments() {
        Activity home = TestSupport.home();
        // Put after home(), whose reset would drop them; each address must match the app's request
        // exactly, query included.
        StubBackend.put("https://api.example/resources/cases/search?slim=HIGH&patientId=7", CASES);
        StubBackend.put("https://service.example/resources/cases/documents?caseId=31", DOCUMENTS);
        // "encounters" is the drawer row's key, compared without case, not its shown label.
        Activity cases = TestSupport.drawer(home, "encounters");
        assertTrue(TestSupport.waitForText(cases, "Knee consult"));
        ((ListView) cases.findViewById(R.id.lv_caseItems)).performItemClick(null, 0, 0);
        Activity detail = TestSupport.open(TestSupport.waitForStarted());
        detail.findViewById(R.id.loNoteWrapper).performClick();
        Activity items = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.waitForText(items, "xray.pdf,notes.pdf"));
        // row lays the list out first when it holds no child views yet, so the attachment row
        // exists to click.
        row((ListView) items.findViewById(R.id.lv_caseComponentItems), 0).findViewById(R.id.loAttachmentWrapper).performClick();
        return TestSupport.open(TestSupport.waitForStarted());
    }

    /** What the system does when a download ends: sets its status and broadcasts DOWNLOAD_COMPLETE with its id. */
    static void finishDownload(long id, int status) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowOf(dm.getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A condition that is already true idles the main looper once, which delivers the
        // broadcast to the screen's receiver.
        TestSupport.idleUntil(() -> true);
    }

    /** The id of the one download queued so far. */
    static long onlyDownload() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        // Only ids 0 to 4 are looked at; a single request under a higher id still ends in the
        // AssertionError.
        for (long id = 0; id < 5; id++) if (dm.getRequest(id) != null) return id;
        throw new AssertionError("no download");
    }

    @Test
    public void downloadADocumentFromTheList() {
        Activity docs = caseAttachments();
        assertTrue(TestSupport.shows(docs, "Attachment"));
        assertTrue(TestSupport.shows(docs, "xray.pdf"));
        assertTrue(TestSupport.shows(docs, "notes.pdf"));
        ListView lv = (ListView) docs.findViewById(R.id.resultListView);
        // Position 1 picks the second name, notes.pdf, so the request must carry its id 5002.
        lv.performItemClick(row(lv, 1), 1, 1);
        long id = onlyDownload();
        DownloadManager.Request request = shadowOf((DownloadManager) docs.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals("https://wpbackend.example//GCSFileUploadServlet?fileId=5002", shadowOf(request).getUri().toString());
        assertEquals("notes.pdf", shadowOf(request).getTitle().toString());
        // The wait dialog stays open from queuing the download until its completion broadcast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewAWebPageFromABenefitLink() {
        TestSupport.home();
        StubBackend.put("https://backend.example/resources/subscriptions/61?slim=low&checkMasterPlan=true",
                "{\"id\":61,\"planName\":\"Gold Plan\",\"links\":[{\"urlName\":\"Plan brochure\",\"urlLocation\":\"https://files.example/brochure.html\"}]}");
        // The extra carries only the plan's id and name; the links come from the subscription
        // fetch stubbed above.
        Activity plan = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPBenefitDetailActivity_.class)
                .putExtra("planJsonStr", "{\"id\":61,\"planName\":\"Gold Plan\"}"));
        assertTrue(TestSupport.waitForText(plan, "Plan brochure"));
        View link = ((android.view.ViewGroup) plan.findViewById(R.id.llvLinks)).getChildAt(0);
        TextView name = (TextView) link.findViewById(R.id.tvName);
        // The link name is drawn underlined.
        assertTrue((name.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        link.performClick();
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPHTMLContainerActivity_.class.getName(), next.getComponent().getClassName());
        Activity page = TestSupport.open(next);
        WebView web = (WebView) page.findViewById(R.id.contentWebView);
        assertTrue(TestSupport.shows(page, "Plan brochure"));
        assertEquals("https://files.example/brochure.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The web view is hidden while the page loads.
        assertEquals(View.GONE, web.getVisibility());
        // the page finishes loading: the loader goes, the page shows
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://files.example/brochure.html");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rloPictureWrapper).getVisibility());
    }

    @Test
    public void emptyListsMissingLinksAndFailedDownloads() {
        TestSupport.home();
        // An empty JSON array gives the empty-list message instead of rows.
        Activity empty = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPDocumentListingActivity_.class)
                .putExtra("name", "Claim Forms").putExtra("docListJsonStr", "[]"));
        assertTrue(TestSupport.shows(empty, "No data available."));

        // No URL extra: the page shows a message and loads nothing.
        Activity noUrl = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPHTMLContainerActivity_.class).putExtra("name", "Brochure"));
        assertTrue(TestSupport.shows(noUrl, "No details available."));
        assertNull(shadowOf((WebView) noUrl.findViewById(R.id.contentWebView)).getLastLoadedUrl());

        // a failed download closes the wait dialog but says nothing
        Activity docs = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPDocumentListingActivity_.class)
                .putExtra("name", "Benefit Documents").putExtra("docListJsonStr", "[{\"fileId\":7001,\"name\":\"sbc.pdf\"}]"));
        ListView lv = (ListView) docs.findViewById(R.id.resultListView);
        lv.performItemClick(row(lv, 0), 0, 0);
        // Cleared before the download ends, so the null check below sees only toasts raised by
        // finishing it.
        ShadowToast.reset();
        finishDownload(onlyDownload(), DownloadManager.STATUS_FAILED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
