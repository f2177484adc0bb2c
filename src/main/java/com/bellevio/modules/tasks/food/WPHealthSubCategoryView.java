/*
 * Displays one sub-category: its name and description, and its biomarker readings sorted newest
 * first in a LinearListView through a WPBiomarkerAdapter. The @ViewById fields are filled in by
 * AndroidAnnotations once the layout is inflated, so bind must come after inflation. bind stores
 * the sub-category and renders it straight away. Tapping the label shows or hides the description.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.WPBiomarkerAdapter;
import com.bellevio.shared.Biomarker;
import com.bellevio.shared.SubCategory;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_health_sub_category)
public class WPHealthSubCategoryView extends RelativeLayout {

    Context                             context;
    private SubCategory                 currentCategory;
    private WPBiomarkerAdapter          wpBiomarkerAdapter;

    @ViewById TextView tvName;
    @ViewById TextView tvDescription;
    @ViewById LinearListView llvBiomarkers;

    public WPHealthSubCategoryView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each call replaces the stored sub-category and renders again, which re-sorts its list in
     * place and builds a new adapter.
     */
    public void bind(SubCategory biomarkerSubCategory) {
        currentCategory = biomarkerSubCategory;
        renderUI();
    }

    void renderUI() {
        try {
            // The description is set only inside this check, so when name is null both text views
            // keep whatever they showed before.
            if (currentCategory.name != null) {
                tvName.setText(currentCategory.name);
                tvDescription.setText(currentCategory.description);
            }
            // With a null or empty list no adapter is built, and llvBiomarkers keeps any adapter
            // it already had.
            if (currentCategory.markerObjectCollection != null &&
                currentCategory.markerObjectCollection.size() > 0) {
                // Newest reading first
                Collections.sort(currentCategory.markerObjectCollection, new Comparator<Biomarker>() {
                    @Override
                    public int compare(Biomarker obj1, Biomarker obj2) {
                        int compare = 0;
                        // A new formatter is built for every comparison, and each reading date
                        // must match the month/day/year pattern.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        Date date1 = parseReadingDate(sdf, obj1.readingDate);
                        Date date2 = parseReadingDate(sdf, obj2.readingDate);
                        // Readings with a missing or unparseable date sort after every dated
                        // reading, and two undated readings compare as equal.
                        if (date1 == null) {
                            compare = (date2 == null) ? 0 : 1;
                        } else if (date2 == null) {
                            compare = -1;
                        } else {
                            // The arguments are swapped so that a later date compares as smaller
                            // and comes first.
                            compare = date2.compareTo(date1);
                        }
                        return compare;
                    }
                });
                wpBiomarkerAdapter = new WPBiomarkerAdapter(context, currentCategory.markerObjectCollection);
                addBiomarkers();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both for a null string and for text the formatter rejects, so the comparator
     * treats the two cases alike.
     */
    private static Date parseReadingDate(SimpleDateFormat sdf, String readingDate) {
        if (readingDate == null) {
            return null;
        }
        try {
            return sdf.parse(readingDate);
        } catch (Exception e) {
            return null;
        }
    }

    private void addBiomarkers() {


        LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view,
                                    int position, long id) {
                             }
        };

        // renderUI calls this only after it has built wpBiomarkerAdapter, so the adapter is never
        // null here.
        llvBiomarkers.setAdapter(wpBiomarkerAdapter);
    }


    @Click(R.id.labelTextView)
    void toggleDescription() {
        // The starting visibility comes from the layout, and each tap flips it between GONE and
        // VISIBLE.
        if (tvDescription.getVisibility() == View.GONE) {
            tvDescription.setVisibility(View.VISIBLE);
        }
        else {
            tvDescription.setVisibility(View.GONE);
        }
    }

}
