/*
 * Adapter over a list of Document entries. Each entry is drawn either as a downloadable document
 * row or as a note row, chosen by the flag passed to the constructor.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Document;

import java.util.List;

public class WPNotesAdapter extends BaseAdapter {
	Context context;
	private List<Document> notes;
	private boolean isDocLevel;
	
	public WPNotesAdapter(Context context, List<Document> notesItems, boolean dataType) {
		this.context = context;
		notes = notesItems;
		isDocLevel = dataType;
	}
	
	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Document getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// In document mode the comment is shown only when the list holds exactly one item; with
		// three documents, none shows a comment. A new view is built on every call, and
		// convertView is never reused.
		boolean isCommentAttached = true;
			if(isDocLevel) {
				WPCaseDocItemView wpDocItemView = WPCaseDocItemView_.build(context);
				int totalNoteItems = getCount();
				if(totalNoteItems != 1) {
					isCommentAttached = false;
				}
				
				wpDocItemView.bind(getItem(position), isCommentAttached);
				v = wpDocItemView;
			}
			else {
				WPNotesItemView wpNotesItemView = WPNotesItemView_.build(context);
				wpNotesItemView.bind(getItem(position));
				v = wpNotesItemView;
			}
		return v;
	}
}
