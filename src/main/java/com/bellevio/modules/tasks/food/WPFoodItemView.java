/*
 * Renders one food row showing its name, serving, calories, an image fetched through Volley's
 * ImageLoader, and an optional lesson button. When the item has siblings, it also shows a Gallery
 * of alternates. bind calls renderUI with skipSpinner false, which sets up the gallery. A gallery
 * tap calls renderUI again with true, which redraws the row and swaps the pick into the parent
 * fragment's foodItemsList so the totals update. The parentFragment field and lessonCode are set
 * from outside, and parentFragment must be set before a pick or a next tap.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.RoundedImageView;
import com.bellevio.modules.classes.WPLessonActivity_;
import com.bellevio.modules.tasks.data.FoodItems;
import com.bellevio.shared.VolleyHelper;

import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_food_item)
public class WPFoodItemView extends RelativeLayout  {

    /**
     * Still holds the previous pick while updateReferenceList runs, because it is only reassigned
     * at the end of renderUI. That is how the old list entry is found.
     */
    private FoodItems currentFoodItem;
	Context context;
	String lessonCode;
    @ViewById
    TextView foodNameTextView,servingSizeTextView,calorieValueTextView;
    @ViewById
    ImageButton imgBtnNext,contentImageButton;
    @ViewById
    RoundedImageView foodImageView;
    @ViewById
    RelativeLayout rloPictureWrapper;
	@ViewById
	Gallery galleryAlternates;
	@ViewById
	LinearLayout rloAlternateOptionsWrapper;

    /**
     * Assigned by reference from the item's own siblings, so the insert in showOptions changes
     * that item's list too.
     */
    public List<FoodItems>  siblings;
    /**
     * The gallery position now shown. Taps on the same position are ignored.
     */
    int currentIndex = 0;
	ImageLoader mImageLoader;
	public WPFoodItemFragment parentFragment;

	public WPFoodItemView(Context context) {
		super(context);
		this.context = context;
		this.mImageLoader = VolleyHelper.getImageLoader();
	}

    public void bind(FoodItems foodItems)
    {
        this.currentFoodItem = foodItems;
        renderUI(foodItems, false);

    }

	/**
	 * Inserts the current item at index 1 unless an entry with the same foodCode is already there,
	 * then selects position 1. For example, siblings [B, C] with current A become [B, A, C], with
	 * A selected. Index 1 needs at least one sibling, which renderUI checks before calling.
	 */
	public void showOptions() {

		galleryAlternates.setSpacing(1);
		if (!existsInSiblings(currentFoodItem)) {
			siblings.add(1, currentFoodItem);
		}

		currentIndex = 1;
		galleryAlternates.setAdapter(new GalleryViewAdapter(context, siblings));
		galleryAlternates.setSelection(1);

	}

	/**
	 * Compares foodCode case-insensitively. Null siblings count as not found.
	 */
	private boolean existsInSiblings(FoodItems currentFoodItem) {
		if (siblings != null) {
			for (FoodItems item : siblings) {
				if (item.foodCode.equalsIgnoreCase(
						currentFoodItem.foodCode)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

    /**
     * skipSpinner is true only for a gallery pick. That path leaves the gallery as it is and
     * updates the fragment's list instead.
     */
    void renderUI(FoodItems foodItems,Boolean skipSpinner)
    {
        try
        {
            if(foodItems.name != null) {

                foodNameTextView.setText(foodItems.name);
            }
            // A zero serving size is shown as "1 " plus the unit.
            if (foodItems.servingSize != 0.0) {
                servingSizeTextView.setText(String.valueOf(foodItems.servingSize) + " " +foodItems.servingSizeUnit);
            }
            else {
            	servingSizeTextView.setText("1 " + foodItems.servingSizeUnit);
            }

            calorieValueTextView.setText(String.valueOf(foodItems.calorie) + " Cal");

            if (foodItems.imageName != null && !foodItems.imageName.equals("")){
                // The file name is trimmed and URL-encoded. default_food serves as both the
                // placeholder and the error image.
                String imageUrl = "https://backend.example//GCSFileUploadServlet?fileName="+ URLEncoder.encode(foodItems.imageName.trim(), "UTF-8");
                mImageLoader.get(imageUrl,
                        ImageLoader.getImageListener(foodImageView, R.drawable.default_food, R.drawable.default_food));
            } else {
                foodImageView.setImageResource(R.drawable.default_food);
            }

			if(lessonCode!= null && !lessonCode.isEmpty()){
				showContentImageButton();
			}

            // a pick from the gallery only updates the fragment's list; otherwise set up the alternates
            if(!skipSpinner){
	            if (foodItems != null && foodItems.siblings != null && foodItems.siblings.size() > 0) {
	                rloAlternateOptionsWrapper.setVisibility(View.VISIBLE);
	                siblings = foodItems.siblings;
	                // The tap listener is bound before showOptions sets the adapter.
	                bindGalleryItem();
	                showOptions();
	            } else {
	                rloAlternateOptionsWrapper.setVisibility(View.GONE);
	            }
			}
			else {
				// Must run before currentFoodItem is reassigned below, since it looks up the
				// previous item's foodCode.
				updateReferenceList(foodItems);
			}


			currentFoodItem = foodItems;



        } catch (Exception e){
            // Any exception, such as an unbound view, skips the rest of the render after its trace
            // is printed.
            e.printStackTrace();
        }

    }

	private void showContentImageButton() {
		contentImageButton.setVisibility(VISIBLE);
		contentImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WPLessonActivity_.class);
				intent.putExtra("lessonCode", lessonCode);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

    /**
     * Reads the task fields from parentFragment, so that field must be set before the button is
     * tapped.
     */
    @Click(R.id.imgBtnNext)
    public void bindControls ()
    {
        Intent intent = new Intent(context,
				WPFoodDetailsActivity_.class);
		intent.putExtra("foodItem", currentFoodItem);
		intent.putExtra("foodName", currentFoodItem.name);
		intent.putExtra("servingSize", currentFoodItem.servingSize);
		intent.putExtra("servingUnit", currentFoodItem.servingSizeUnit);
		intent.putExtra("calorie", currentFoodItem.calorie);
		intent.putExtra("code", currentFoodItem.code);
		intent.putExtra("taskId", parentFragment.taskId);
		intent.putExtra("taskName", parentFragment.taskName);
		intent.putExtra("date", parentFragment.date);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
    }

	/**
	 * Re-selects whatever is selected and reports the tap as handled.
	 */
	public boolean onSingleTapUp() {
		galleryAlternates.setSelection(galleryAlternates
				.getSelectedItemPosition());
		return true;
	}

	void bindGalleryItem() {
	    galleryAlternates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            if (currentIndex != position)
	            {
	                currentIndex = position;
	                renderUI(siblings.get(position), true);
	            }
	        }
	    });
	}

	/**
	 * Finds the first entry whose foodCode matches the previous pick and gives the new pick the
	 * previous pick's siblings. It then replaces that entry and recomputes the totals. For
	 * example, list [A, X] with A shown and B picked becomes [B, X]. indexOf finds the entry
	 * through FoodItems.equals.
	 */
	private void updateReferenceList(FoodItems selectedFoodItem) {

		List<FoodItems> foodItemList = parentFragment.foodItemsList;

		if (foodItemList != null) {
			for (FoodItems item : foodItemList) {
				if (item.foodCode.equalsIgnoreCase(
						currentFoodItem.foodCode)) {
					
					selectedFoodItem.siblings = currentFoodItem.siblings;
					foodItemList.set(foodItemList.indexOf(item),
							selectedFoodItem);
					parentFragment.ComputeNetEnergy();
					break;
				}
			}
		}

	}

}
