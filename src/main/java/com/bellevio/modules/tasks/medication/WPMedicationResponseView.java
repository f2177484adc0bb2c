/*
 * Shows one medication task response. bind stores the response and renders at once, copying its
 * reading time into tvTimeTaken.
 */
package com.bellevio.modules.tasks.medication;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.TaskResponse;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_medication_task_response)
public class WPMedicationResponseView extends RelativeLayout {
    private TaskResponse currentTaskResponse;

    Context context;

    @ViewById TextView tvReading;
    @ViewById TextView tvTimeTaken;

    public WPMedicationResponseView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(TaskResponse currentTaskResponse) {
        this.currentTaskResponse = currentTaskResponse;

        renderUI();
    }

    void renderUI() {
        try {
            // A null or empty reading time leaves the previous text in place, and any exception is
            // printed and swallowed.
            if (currentTaskResponse.readingTime != null && !currentTaskResponse.readingTime.isEmpty()) {
                tvTimeTaken.setText(String.valueOf(currentTaskResponse.readingTime));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
