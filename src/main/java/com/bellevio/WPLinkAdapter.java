/*
 * Adapts a list of URL objects into WPURLView rows for a ListView. A recycled row is reused when
 * one is offered, otherwise a new one is built through the generated WPURLView_ class. Every row
 * is rebound to the URL at its position, and the row id is the position.
 */
package com.bellevio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.URL;

import java.util.List;

public class WPLinkAdapter extends BaseAdapter{
	
	private Context context;
	List<URL> urlList;
	
	public WPLinkAdapter(Context contextParam, List<URL> urlList){
		this.context = contextParam;
		this.urlList = urlList;
	}

	
	@Override
	public int getCount() {
		return urlList.size();
	}
	
	@Override
	public URL getItem(int position) {
		return urlList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WPURLView linkView;
        if (convertView == null) {  // if it's not recycled, initialize some attributes
        	linkView = WPURLView_.build(context);
        } else {
        	linkView = (WPURLView) convertView;
        }

        linkView.bind(getItem(position));
        return linkView;
	}
	
}
