/*
 * Shows one exercise task with its name and, when responses exist, a visible list backed by a
 * WPTaskResponseAdapter in exercise mode. bind stores the task and renders it at once, so the
 * @ViewById fields must be bound first; otherwise renderUI's catch swallows the resulting
 * null-pointer failures. The add button passes the task to
 * parentExerciseFragment.callExerciseActivity.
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
import com.bellevio.modules.tasks.WPExerciseTaskFragment;
import com.bellevio.modules.tasks.WPTaskResponseAdapter;
import com.bellevio.modules.tasks.data.Tasks;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_exercise_task)
public class WPExerciseTaskView extends RelativeLayout {
    @ViewById
    RelativeLayout rloPictureWrapper;
    @ViewById
    RelativeLayout rlResponseWrapper;
    @ViewById
    TextView tvTaskName;
    /**
     * Must be assigned before the add button is tapped, because imageClickView calls it without a
     * null check.
     */
    public WPExerciseTaskFragment parentExerciseFragment;

    @ViewById
    LinearListView llvResponses;
    @ViewById
    TextView tvSpecs;
    @ViewById
    RelativeLayout listItemRelativeLayout;
    @ViewById
    ImageView btnAddMore;
    Context context;
    int currentIndex = 0;
    private Tasks currentTask;
    private WPTaskResponseAdapter wpTaskResponseAdapter;


    public WPExerciseTaskView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(Tasks currentTask) {
        this.currentTask = currentTask;
        renderUI();
    }

    void renderUI()
    {
        try {
            if (currentTask.name != null) {
                tvTaskName.setText(currentTask.name);
            }

            // Only a non-empty response list builds an adapter and shows the wrapper; otherwise
            // the wrapper and list stay as they were before this bind.
            if (currentTask.responseList != null && currentTask.responseList.size() > 0) {
                tvTaskName.setText(currentTask.name);

                // A fresh adapter wrapping the task's responseList is created on every bind and
                // tagged "EXERCISE".
                wpTaskResponseAdapter = new WPTaskResponseAdapter(context, currentTask.responseList, "EXERCISE");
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

        // The wrapper becomes visible before the adapter is attached and the list is filled.
        rlResponseWrapper.setVisibility(View.VISIBLE);
        llvResponses.setAdapter(wpTaskResponseAdapter);
        llvResponses.setOnItemClickListener(mListener);
    }

    @Click(R.id.btnAddMore)
    void imageClickView() {
        parentExerciseFragment.callExerciseActivity(currentTask);
    }
}
