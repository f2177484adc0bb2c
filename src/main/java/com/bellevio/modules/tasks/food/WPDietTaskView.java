/*
 * Shows one diet task with its name and, when the task has responses, a visible list of them
 * backed by a WPTaskResponseAdapter in food mode. bind stores the task and renders it at once, so
 * the @ViewById fields must already be bound. The add button forwards the task to parentFragment,
 * which the caller must assign before the button is tapped.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.TaskResponse;
import com.bellevio.modules.tasks.WPDietTaskFragment;
import com.bellevio.modules.tasks.WPTaskResponseAdapter;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_diet_task)
public class WPDietTaskView extends RelativeLayout {

    @Pref
    BelleVioPreferences_ protocolPreferences;

    @ViewById
    RelativeLayout rloPictureWrapper;
    @ViewById
    TextView tvTaskName;
    /**
     * Must be set before the add button is tapped, because imageClickView uses it without a null
     * check.
     */
    public WPDietTaskFragment parentFragment;

    @ViewById
    ImageView btnAddMore;

    @ViewById
    LinearListView llvResponses;
    @ViewById
    TextView tvSpecs;
    @ViewById
    RelativeLayout listItemRelativeLayout;
    @ViewById
    RelativeLayout rlResponseWrapper;
    Context context;

    private Long patientId;
    private Tasks currentTask;
    private WPTaskResponseAdapter wpTaskResponseAdapter;

    public WPDietTaskView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(Tasks currentTask) {
        this.currentTask = currentTask;
        renderUI();
    }

    /**
     * A task with no responses creates no adapter and does not hide rlResponseWrapper, so on a
     * reused view the wrapper stays as the previous bind left it.
     */
    void renderUI() {
        try {
            if (currentTask.name != null) {
                tvTaskName.setText(currentTask.name);
            }

            if (currentTask.responseList != null && currentTask.responseList.size() > 0) {
                tvTaskName.setText(currentTask.name);

                // A new adapter wrapping the task's own responseList is built on every bind and
                // tagged "FOOD".
                wpTaskResponseAdapter = new WPTaskResponseAdapter(context, currentTask.responseList, "FOOD");
                addResponses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addResponses() {
        LinearListView.OnItemClickListener mListener =
                new LinearListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, long id) {
                        TaskResponse tskRes = currentTask.responseList.get(position);
                    }
                };

        // The wrapper is made visible first, then the adapter is attached, which fills the list.
        rlResponseWrapper.setVisibility(View.VISIBLE);
        llvResponses.setAdapter(wpTaskResponseAdapter);
        llvResponses.setOnItemClickListener(mListener);
    }

    @Click(R.id.btnAddMore)
    void imageClickView() {
        // Passes the bound task to the owning fragment's callFoodActivity.
        parentFragment.callFoodActivity(currentTask);
    }
}
