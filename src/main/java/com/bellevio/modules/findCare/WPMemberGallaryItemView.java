/*
 * Draws one tile of a family member gallery from a User given to bind. A positive id shows the
 * name, or "You" for the signed-in patient, and loads the first image through Volley's shared
 * ImageLoader. An id of zero or less turns the tile into an "Add Member" tile.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.RoundedImageView;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_family_member)
public class WPMemberGallaryItemView extends RelativeLayout {
	Context		mContext;

	@ViewById TextView	tvName;
	@ViewById RoundedImageView	imgvUserPic;

	@ViewById View	rightSeparator;
	private	User	targetUser;
	ImageLoader mImageLoader;

	public WPMemberGallaryItemView(Context context) {
		super(context);

		this.mContext = context;
		// Sets up the shared Volley helper before its image loader is taken, so each tile shares
		// one loader.
		VolleyHelper.init(context);
		mImageLoader = VolleyHelper.getImageLoader();
	}

	public void bind(User targetUser){
		this.targetUser = targetUser;

		renderUI();
	}

	void renderUI(){
		try{
			if(this.targetUser.id > 0){
				if(this.targetUser.name != null){
					// Compares against the app-wide patient id so the signed-in user's own tile
					// reads "You".
					if(WPApplication.get().patientId.equals(targetUser.id)){
						tvName.setText("You");
					}else{
						tvName.setText(this.targetUser.name);
					}
				}

				if((this.targetUser.imageIds != null) && !this.targetUser.imageIds.isEmpty()){
					// Only the first image id is used; default_user is shown while loading and if
					// the load fails.
					String requestUrl =  "https://service.example//resources/images/" + String.valueOf(this.targetUser.imageIds.get(0));
					mImageLoader.get(requestUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user));
				}
			}else{
				// A non-positive id marks the placeholder tile that offers to add a member.
				tvName.setText("Add Member");
				imgvUserPic.setImageResource(R.drawable.add_a_member);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
