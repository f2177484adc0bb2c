/*
 * Supplies one gallery item view per user in a list and highlights the user at
 * currentSelectedIndex. getView reuses a passed-in convertView when there is one, binds the user
 * to it, hides the right separator on the last item, and sets the name style and picture opacity
 * by selection. The highlight is decided on each getView call, so a change to currentSelectedIndex
 * shows only once items are redrawn.
 */
package com.bellevio.modules.findCare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.List;

class FamilyMemberGalleryViewAdapter extends BaseAdapter{
	private Context mContext;
    private LayoutInflater mInflater;
    
	List<User> members = new ArrayList<User>();
	/**
	 * Position drawn as selected, so the first member is highlighted by default; no range check is
	 * made, so a value outside 0..getCount()-1 leaves every item unselected.
	 */
	public  int currentSelectedIndex = 0;
	
	 public FamilyMemberGalleryViewAdapter( Context context, List<User> members) {
	        
	        this.mContext = context;
	        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // The caller's list is kept by reference, so later changes to it alter getCount and
	        // getItem.
	        this.members = members;
	 }

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public User getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an id follows the slot, not the user, if the list is
		// reordered.
		return position;
	}
	
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        WPMemberGallaryItemView memberItemView = null;
        try {
            if (convertView == null) {          

            	memberItemView = WPMemberGallaryItemView_.build(mContext);
            } 
            else {  
                memberItemView = (WPMemberGallaryItemView) convertView;
            }
            memberItemView.bind(getItem(position));
            // Only the last item hides its separator; with 3 members, position 2 gets GONE and
            // positions 0 and 1 get VISIBLE.
            memberItemView.rightSeparator.setVisibility(position == (getCount() - 1) ? View.GONE : View.VISIBLE);
            
            ImageView imgvUserPic = (ImageView) memberItemView.findViewById(R.id.imgvUserPic);
            TextView tvName = (TextView) memberItemView.findViewById(R.id.tvName);
            
            // The selected item gets the wpBody1 style, accent colour and full opacity; every
            // other item gets wpBody3 at 0.8 opacity.
            if(position ==currentSelectedIndex) {
            	WPUtil.setTextAppearance(tvName, R.style.wpBody1);
            	tvName.setTextColor(mContext.getResources().getColor(R.color.accentPrimary));
            	imgvUserPic.setAlpha(1f);
            } else {
            	WPUtil.setTextAppearance(tvName, R.style.wpBody3);
            	imgvUserPic.setAlpha(0.8f);
            }
            
          } catch (Exception e) {
            // Any failure is only printed, and the method returns memberItemView as it stands,
            // which is null if building the view threw.
            e.printStackTrace();
        }
        return memberItemView;
    }
}
