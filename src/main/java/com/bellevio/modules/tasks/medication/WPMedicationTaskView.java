/*
 * Displays a medication task with its name, its frequency, an optional comment and, when there are
 * any, its recorded responses. The responses are shown in a LinearListView through a
 * WPTaskResponseAdapter created with the type "MEDICATION". bind stores the task and renders at
 * once. The views are injected by WPMedicationTaskView_, so bind must follow build.
 */
package com.bellevio.modules.tasks.medication;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.TaskResponse;
import com.bellevio.modules.tasks.WPTaskResponseAdapter;
import com.bellevio.modules.tasks.data.Tasks;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_medication_task)
public class WPMedicationTaskView extends RelativeLayout {

    Context mContext;
    private Tasks currentTask;
    private WPTaskResponseAdapter             wpTaskResponseAdapter;


    @ViewById TextView nameTextView;
    @ViewById TextView frequencyTextView;
    @ViewById TextView tvComment;
    @ViewById LinearLayout loCommentWrapper;
    @ViewById RelativeLayout rlResponseWrapper;
    @ViewById LinearListView llvResponses;

    public WPMedicationTaskView(Context context) {
        super(context);
        mContext = context;
    }


    public void bind(Tasks task) {
        currentTask = task;
        renderUI();
    }

    private void renderUI() {

        try {

            nameTextView.setText(currentTask.name);
            frequencyTextView.setText(currentTask.frequency);

            // The comment wrapper is only ever switched on here, so its starting visibility comes
            // from the layout.
            if (currentTask.comment != null && !currentTask.comment.isEmpty()){
                loCommentWrapper.setVisibility(View.VISIBLE);
                tvComment.setText(currentTask.comment);
            }

            // The responses section is shown only when the task has at least one response.
            if (currentTask.responseList != null && currentTask.responseList.size() > 0) {
                // The "MEDICATION" string tells the shared adapter which kind of response rows it
                // is showing.
                wpTaskResponseAdapter = new WPTaskResponseAdapter(mContext, currentTask.responseList, "MEDICATION");
                addResponses();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addResponses() {

        LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                final TaskResponse response = currentTask.responseList.get(position);
            }
        };

        // The wrapper is made visible before the adapter and click listener are attached to the
        // list inside it.
        rlResponseWrapper.setVisibility(View.VISIBLE);
        llvResponses.setAdapter(wpTaskResponseAdapter);
        llvResponses.setOnItemClickListener(mListener);
    }
}
