/*
 * Renders one specialist as a selectable gallery card. bind stores the specialist and calls
 * renderUI, which resets the card to deselected and fills the name, speciality and photo;
 * toggleSelection then flips the selection status and the card background together.
 */
package com.bellevio.modules.appointments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.model.Specialist;
import com.bellevio.model.StatusEnum;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/*This class displays a Specialist as a gallery item.
 * The View elements are :
 * User Picture
 * User Name (or nickname)
 * Speciality
 * The item can be toggled between selected and deselected.
 */
@EViewGroup(R.layout.view_specialist_gallery_item)
public class WPSpecialistGalleryItemView extends LinearLayout {

	/**
	 * Context from the constructor, used for drawables, the Volley helper and reading
	 * specialities.
	 */
	Context mContext;
	
	public Specialist specialist;
	
	@ViewById
	 TextView  tvSpeciality, tvUserName;

	@ViewById
	 LinearLayout loViewWrapper;
	@ViewById
	 ImageView  imgvUserPic ;

	

	/**
	 * Public so callers can change it; renderUI compares it without regard to case, so
	 * "RequestAppointment" matches "REQUESTAPPOINTMENT".
	 */
	public String source = "RequestAppointment";
	private String specialities;
	/**
	 * Kept in step with loViewWrapper's background; toggleSelection reads it to decide which way
	 * to flip.
	 */
	public StatusEnum status = StatusEnum.DESELECTED;
	
	public WPSpecialistGalleryItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Every bind re-renders, so a card reused for another specialist loses any selection it
	 * showed.
	 */
	public void bind(Specialist specialist) {
		this.specialist = specialist;
		renderUI();
	}

	public void renderUI() {

		// Exceptions while rendering are printed and swallowed, leaving the card only partly
		// filled.
		try {
			
			status = StatusEnum.DESELECTED;
			loViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow));
			
			if(specialist != null) {

				// The name wins over the nickname; with neither, a single space is set, which
				// replaces any text left from an earlier bind.
				if((specialist.name !=null) && (!specialist.name.isEmpty())){
					
					tvUserName.setText(specialist.name);
				
				} else if((specialist.nickname !=null) && (!specialist.nickname.isEmpty())){
					
					tvUserName.setText(specialist.nickname);
				
				} else {
					
					tvUserName.setText(" ");
				
				}
	
				setSpeciality(specialist);
				
				// Only the first image id is loaded; default_user is the placeholder while
				// loading, the image on error and the picture when there are no ids.
				if(specialist.imageIds != null && ! specialist.imageIds.isEmpty()) {
					
					VolleyHelper.init(mContext.getApplicationContext());
					ImageLoader mImageLoader = VolleyHelper.getImageLoader();
					String imageUrl = "https://backend.example//resources/images/" + String.valueOf(specialist.imageIds.get(0));
					mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user));
				} else {
					imgvUserPic.setImageResource(R.drawable.default_user);
				}
				
				
				//if source is RequestAppointment, the item starts deselected and is selected only when the user clicks it
				if(source.equalsIgnoreCase("REQUESTAPPOINTMENT")) {
					
							status = StatusEnum.DESELECTED;
		
					}
				
			} 
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	


	/**
	 * When WPUtil returns null or empty text, the speciality line is cleared and hidden, so a
	 * reused card shows no value from before.
	 */
	private void setSpeciality(Specialist specialist) {
		
		try {
	
			specialities = WPUtil.readSpecialities(mContext , specialist.specialization);
			
			if((specialities != null) && (!specialities.isEmpty())) {
				
				tvSpeciality.setText(specialities);
				tvSpeciality.setVisibility(View.VISIBLE);
			
			} else {
				
				tvSpeciality.setText("");
				tvSpeciality.setVisibility(View.GONE);
			
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
		
	}

	/**
	 * Status and background change together here and on rebind.
	 */
	public void toggleSelection() {
		
		// A SELECTED card becomes DESELECTED with the plain shadow; any other status becomes
		// SELECTED with the highlighted shadow.
		if(status == StatusEnum.SELECTED) {
			
			status = StatusEnum.DESELECTED;
			loViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow));
		
		} else {
			
			status = StatusEnum.SELECTED;
			loViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow_highlighted));
		
		}
		
	}

	
	
}
