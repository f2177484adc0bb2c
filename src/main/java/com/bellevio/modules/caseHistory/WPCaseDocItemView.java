/*
 * Shows one attached document row with its name and, optionally, its comment, and starts a
 * download when the name area or the name text is tapped. A tap queues the file through
 * DownloadHelper and opens a cancelable progress dialog. While the row is attached, a receiver
 * listens for the system download-complete broadcast, closes that dialog and passes the intent to
 * WPUtil. The dialog is held in a field so the receiver can reach it.
 */
package com.bellevio.modules.caseHistory;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.shared.DownloadHelper;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_doc_item)
public class WPCaseDocItemView extends RelativeLayout {

	@ViewById LinearLayout loCommentWrapper, loNameWrapper;
	@ViewById TextView tvName, tvComment;
	@ViewById ImageView imgvDocIcon;
	ProgressDialog pd;
	Context mContext;
	private Document doc;
	
	public WPCaseDocItemView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * bind only switches sections on when their text is non-empty; otherwise they keep the
	 * visibility the layout gives them.
	 */
	public void bind(Document docItem, boolean isCommentAttached) {
		doc = docItem;
		if( docItem.name != null && !docItem.name.isEmpty()) {
			tvName.setText(docItem.name);
			loNameWrapper.setVisibility(View.VISIBLE);
			imgvDocIcon.setVisibility(View.VISIBLE);
		}
		
		if(isCommentAttached && docItem.comment != null && !docItem.comment.isEmpty()) {
			tvComment.setText(docItem.comment);
			loCommentWrapper.setVisibility(View.VISIBLE);
		}
	}
	
	@Click(R.id.loNameWrapper)
	void docIconClicked() {
		bindControl();
	}
	
	@Click(R.id.tvName)
	void nameClicked() {
		bindControl();
	}
	
	void bindControl() {
		// With a fileId of 0 a tap does nothing; otherwise the id goes into the download URL as a
		// query parameter.
		if(doc.fileId != 0) {
			String fileId = String.valueOf(doc.fileId);
			String fileUrl = "https://api.example//GCSFileUploadServlet?fileId=" + fileId;
			
			// The row's context must be a WPCaseHistoryActivity, or this cast throws.
			WPCaseHistoryActivity parentContext = (WPCaseHistoryActivity)getContext();
			DownloadHelper.init(parentContext);
			DownloadHelper.addRequestToQueue(doc.name, fileUrl);
			pd = ProgressDialog.show(parentContext, null, "Download In Progress, Please wait...", true);
			pd.setCancelable(true);
		}
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();		
		// Registration on attach is paired with unregistration on detach. Every attached row gets
		// each completion broadcast, so any finished download closes this row's dialog if one is
		// open.
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mContext.registerReceiver( downloadReceiver, filter);
	}
	
	@Override
	protected void onDetachedFromWindow(){		
		super.onDetachedFromWindow();		
		mContext.unregisterReceiver(downloadReceiver);
	}
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	onDownloadComplete();
	    	WPUtil.downloadCompleteHandler(context, intent);
	    }
	};
	
	private void onDownloadComplete() {
		if(pd != null) {
			pd.cancel();
		}
	}
}
