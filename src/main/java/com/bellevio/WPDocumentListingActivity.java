/*
 * Lists the documents passed in the launching intent and downloads the one the user taps. initPage
 * reads the title and a JSON array of documents from the extras, parses it with Gson, and either
 * shows the list or a no-result message. A tap queues a download of that file through
 * DownloadHelper and shows a progress dialog. A broadcast receiver that is registered only while
 * the activity is resumed closes the dialog when the download manager reports a finished download,
 * then passes the broadcast to WPUtil.
 */
package com.bellevio;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.shared.DownloadHelper;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_documents)
public class WPDocumentListingActivity extends Activity {
	
	//Fields binding
	@ViewById TextView tvHeading;
	@ViewById RelativeLayout rloPictureWrapper;
	@ViewById TextView noResultTextView;
	@ViewById ListView resultListView;
	@ViewById ProgressBar pbLoadingImage;
	
	
	WPDocumentListAdapter docListAdapter;
	String date;
	ProgressDialog pd;
	private List<Document> documentList;
	Context mContext;
	
	/**
	 * Runs after AndroidAnnotations has injected the views. It expects the extras "name" and
	 * "docListJsonStr"; Gson returns null for a null JSON string, and loadDocuments treats that
	 * like an empty list.
	 */
	@AfterViews void initPage(){

		//get context
		mContext = getApplicationContext();
		
		//init data
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		String docListJSON = bundle.getString("docListJsonStr");
		
		//get documents from json string
		Gson gson = new Gson();
		Type type = new TypeToken<List<Document>>() {}.getType();
		documentList = gson.fromJson(docListJSON, type);
		tvHeading.setText(name);
		
		loadDocuments();
	}
	
	
	/**
	 * Laod the documents data
	 */
	private void loadDocuments() {
		
		// When the list is empty the progress bar is hidden and the no-result text is made visible,
		// and the loading wrapper is left as it is.
		if(documentList==null || documentList.isEmpty()){
			pbLoadingImage.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);	
		}else{
			// With documents present, the loading wrapper and the spinner are hidden and the list
			// is shown with a new adapter.
			rloPictureWrapper.setVisibility(View.GONE);
			pbLoadingImage.setVisibility(View.GONE);
			docListAdapter = new WPDocumentListAdapter(getBaseContext(), documentList);
			resultListView.setVisibility(View.VISIBLE);
			resultListView.setAdapter(docListAdapter);
		}
	}
	
	@Click(R.id.llPictureHeadBack) void clickBack(){
		finish();
	}
	
	
	/**
	 * The file is fetched from the backend servlet by its fileId. The indeterminate dialog can be
	 * cancelled by the user, and the receiver closes it when a download completes.
	 */
	@ItemClick(R.id.resultListView) void onItemClick(Document doc) {
		
		String fileIdStr = String.valueOf(doc.fileId);
		String fileUrl = WPConfig.BACKEND_DOMAIN+"/GCSFileUploadServlet?fileId="+fileIdStr;

		DownloadHelper.init(getApplicationContext());
		DownloadHelper.addRequestToQueue(doc.name, fileUrl);
		
		pd = ProgressDialog.show(this, null, "Download In Progress, Please wait...", true);
        pd.setCancelable(true);
		
	}
	
	
	private void onDownloadComplete(){
		//cancel dialogue
		if(pd!=null){
			pd.cancel();
		}
	}
	
	 /* (non-Javadoc)
	   * @see android.app.Activity#onResume()
	   */
	  @Override
	  protected void onResume()
	  {
	    super.onResume();
	    // The receiver is registered in onResume and unregistered in onPause, so these two calls
	    // must stay paired; unregistering a receiver that was never registered throws
	    // IllegalArgumentException. Downloads that finish while the activity is paused are not
	    // seen here.
	    IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	    registerReceiver(downloadReceiver, intentFilter);
	  }
	  

	  
		/* (non-Javadoc)
		 * @see android.app.Activity#onPause()
		 */
		@Override
		protected void onPause()
		{
			super.onPause();
			unregisterReceiver(downloadReceiver);
		}

	  
	  /**
	   * Reacts to every download-complete broadcast received while it is registered, not only to
	   * downloads started from this screen.
	   */
	  private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
	  {
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	onDownloadComplete();
	    	WPUtil.downloadCompleteHandler(context, intent);
	    }
	  };
	
}
