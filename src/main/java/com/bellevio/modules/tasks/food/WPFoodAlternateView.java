/*
 * Gallery cell that shows one food item's name and image. The constructor initialises the shared
 * Volley helper and keeps its image loader. bind shows the name and, when the item has an image
 * name, requests the image from a file-server URL built from that name, showing the default food
 * drawable while loading and on error. With no image name, it shows the default drawable directly.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.RoundedImageView;
import com.bellevio.modules.tasks.data.FoodItems;
import com.bellevio.shared.VolleyHelper;

import java.net.URLEncoder;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.gallary_alternate)
public class WPFoodAlternateView extends RelativeLayout {
	
	@ViewById
	TextView tvName;
	@ViewById
	RoundedImageView imgvFood;
	@ViewById
	View rightSeparator;
	ImageLoader mImageLoader;
	Context context;
	 
	

	public WPFoodAlternateView(Context context) {

		super(context);
		this.context = context;
		VolleyHelper.init(context);
		mImageLoader = VolleyHelper.getImageLoader();

	}

	public void bind(FoodItems currentFoodItem ) {
		renderUI(currentFoodItem, false);
	}

	/**
	 * Shows the food name and loads its image.
	 */
	void renderUI(FoodItems currentFoodItem, Boolean isEnable) {
		// Any exception, such as a null item or an encoding failure, is printed and leaves the
		// cell showing what it had before.
		try {
			
			// A null name leaves the text view unchanged.
			if(currentFoodItem.name!=null){
				tvName.setText( currentFoodItem.name);

			}
			
		 if(currentFoodItem.imageName!=null && !currentFoodItem.imageName.isEmpty()){
				 // The image name is trimmed and URL-encoded as UTF-8 so spaces and reserved
				 // characters are escaped in the query, e.g. "green salad.png" becomes
				 // "green+salad.png".
				 String imgUrl = "https://files.example//GCSFileUploadServlet?fileName="+URLEncoder.encode(currentFoodItem.imageName.trim(), "UTF-8");
				 mImageLoader.get(imgUrl, ImageLoader.getImageListener(imgvFood, R.drawable.default_food, R.drawable.default_food)); 
				 } else {
				 imgvFood.setImageResource(R.drawable.default_food);
				 }
			}  catch (Exception e) 
		{	e.printStackTrace(); }
	}
}
