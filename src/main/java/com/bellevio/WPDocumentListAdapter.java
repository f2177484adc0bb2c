/*
 * Adapts a list of Document objects into WPDocumentView rows for a ListView. A recycled row is
 * reused when one is offered, and every row is bound again to the document at its position, so no
 * row keeps the previous document. The id of each row is its position.
 */
package com.bellevio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Document;

import java.util.List;

public class WPDocumentListAdapter extends BaseAdapter{
	
	private Context context;
	List<Document> docList;
	
	public WPDocumentListAdapter(Context contextParam, List<Document> docList){
		this.context = contextParam;
		this.docList = docList;
	}

	
	@Override
	public int getCount() {
		return docList.size();
	}
	
	@Override
	public Document getItem(int position) {
		return docList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WPDocumentView linkView;
        // Views are built through the generated WPDocumentView_ subclass so that
        // AndroidAnnotations inflates the layout and injects its child views.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
        	linkView = WPDocumentView_.build(context);
        } else {
        	linkView = (WPDocumentView) convertView;
        }

        linkView.bind(getItem(position));
        return linkView;
	}
	
}
