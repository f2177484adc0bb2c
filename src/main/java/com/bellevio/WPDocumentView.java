package com.bellevio;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.modules.tasks.data.Document;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/*
 * This class displays a single document entry.
 */
@EViewGroup(R.layout.view_document) 
public class WPDocumentView extends LinearLayout {

	@ViewById TextView tvName;
	@ViewById ImageView imgvDoc;
	ImageLoader mImageLoader;
	Context mContext;
	Document currentDoc;
	private String fileUrl;
	
	
	/**
	 * 
	 * @param context
	 */
	public WPDocumentView(Context context) {
		
		// Build instances with WPDocumentView_.build so the @ViewById fields are filled. A plain
		// constructor call leaves them null.
		super(context);
		mContext = context;
	}
	
	
	/**
	 * Binds the value
	 * @param doc
	 */
	public void bind(Document doc) {
		
		// Runs for recycled views as well. tvName is cleared when the new name is null or empty.
		currentDoc = doc;
		
		if(doc!=null){
			try{
				//name
			    if(doc.name!=null && !doc.name.isEmpty() ){
			    	tvName.setText(doc.name);
				} else {
					tvName.setText("");
				}
				
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
	}
	
}
