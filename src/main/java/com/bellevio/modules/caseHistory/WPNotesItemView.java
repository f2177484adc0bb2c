/*
 * Renders one note row. bind turns the note's document ids and comma-separated names into a list
 * of Document entries and shows them through WPNotesAdapter. Depending on how many documents
 * result, it shows either the separator or the standalone comment text.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.data.Document;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_note_item)
public class WPNotesItemView extends RelativeLayout {
  Context mContext;
  @ViewById
  LinearListView llvDocList;
  @ViewById
  TextView tvComment;
  @ViewById
  LinearLayout loCommentWrapper;

  @ViewById
  LinearLayout loSeparator;

  public WPNotesItemView(final Context context) {
    super(context);
    mContext = context;
  }

  public void bind(Document noteItem) {
    boolean alreadyShown = false;
    List<Document> docList = new ArrayList<>();
    // A null or empty id array yields no documents, so the separator branch below runs instead.
    if ((noteItem.documentId != null) && (noteItem.documentId.length != 0)) {
      // bind doc list
      String[] names = new String[0];
      if (noteItem.documentName != null) {
        // Names pair with ids by position: ids {5, 9} with "a.pdf, b.pdf" give documents named
        // "a.pdf" and "b.pdf" after trimming. If there are fewer names than ids, the extra
        // documents keep no name.
        names = noteItem.documentName.split(",");
      }
      int index = 0;
      for (Long docId : noteItem.documentId) {
        Document doc = new Document();
        doc.fileId = docId;
        if (names.length > index) {
          doc.name = names[index].trim();
        }
        // Every generated document carries the whole note comment, not a per-document one.
        doc.comment = noteItem.comment;
        docList.add(doc);
        index++;
      }
    }
    if (docList.size() > 0) {
      // With exactly one document the standalone comment view is skipped below; with two or more
      // documents the comment is still shown there.
      if (docList.size() == 1) {
        alreadyShown = true;
      }
      renderDocumentSection(docList);
    } else {
      // doc doesnt exist draw seperator
      loSeparator.setVisibility(View.VISIBLE);
    }
    // bind comment
    if (!alreadyShown && (noteItem.comment != null) && !noteItem.comment.isEmpty()) {
      tvComment.setText(noteItem.comment);
      loCommentWrapper.setVisibility(View.VISIBLE);
    }
  }

  void renderDocumentSection(List<Document> noteDocItems) {
    WPNotesAdapter adapter = new WPNotesAdapter(getContext(), noteDocItems, true);
    llvDocList.setVisibility(View.VISIBLE);
    llvDocList.setAdapter(adapter);
  }
}
