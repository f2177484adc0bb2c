/*
 * Shows a web page whose address and title come from the launching intent's "url" and "name"
 * extras. JavaScript is enabled, and the web view stays hidden behind the loading wrapper until
 * the first page finishes loading. If either extra is missing, the heading shows a fallback
 * message and no page is loaded.
 */
package com.bellevio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * This class contains the logic of container which contains the HTML page.
 */
@EActivity(R.layout.activity_html_container)
public class WPHTMLContainerActivity extends Activity {

	//Fields binding
	@ViewById TextView tvHeading;
	@ViewById RelativeLayout rloPictureWrapper;
	@ViewById WebView contentWebView;
	
	private String name;
	private String url;
	
	@AfterViews void showDetails(){
		
		//get data
		Bundle bundle = getIntent().getExtras();
		
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl so that onPageFinished fires for this load; it also
		// runs for any later page the user navigates to.
		contentWebView.setWebViewClient(new WebViewClient() {
			
	        public void onPageStarted(WebView view, String url){
	        }   

	        @Override
	        public void onPageFinished(WebView view, String url) {
	            rloPictureWrapper.setVisibility(View.GONE);
	            contentWebView.setVisibility(View.VISIBLE);
	        }
	    });
		
		try{
			
			//get all field declaration info
			if(bundle.containsKey("name")){
				name = bundle.getString("name");	
			}
			
			if(bundle.containsKey("url")){
				url = bundle.getString("url");
			}
			
			//bind heading
			if(name!=null && url!=null){
				
				tvHeading.setText(name);
				// The view is hidden here and shown again in onPageFinished, so a half-loaded page
				// is never displayed.
				contentWebView.setVisibility(View.GONE);
				contentWebView.loadUrl(url);
			}else{
				tvHeading.setText("No details available.");
			}
			
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		
	}
	
	/**
	 * Back button click handler
	 */
	@Click(R.id.llPictureHeadBack) void backButton(){
		finish();
	}
}
