package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.classes.WPTrainingTaskView;
import com.bellevio.modules.classes.WPTrainingTaskView_;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.modules.tasks.food.WPDietTaskView;
import com.bellevio.modules.tasks.food.WPDietTaskView_;
import com.bellevio.modules.tasks.food.WPExerciseTaskView;
import com.bellevio.modules.tasks.food.WPExerciseTaskView_;
import com.bellevio.modules.tasks.medication.WPMedicationTaskView;
import com.bellevio.modules.tasks.medication.WPMedicationTaskView_;
import com.bellevio.modules.tasks.tests.WPMeasurementTaskView;
import com.bellevio.modules.tasks.tests.WPMeasurementTaskView_;
import com.bellevio.modules.tasks.todo.WPTodoTaskView;
import com.bellevio.modules.tasks.todo.WPTodoTaskView_;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains diet, medication, training, exercise, todo tasks.....
 */
public class WPBaseTaskAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * WPDietTaskFragment replaces this list after responses arrive; getCount and getItem always
     * read the current reference.
     */
    public List<Tasks> taskList = new ArrayList<>();
    /**
     * FOOD rows receive this only if it is set before their getView; parentExerciseFragment plays
     * the same part for EXERCISE rows.
     */
    public WPDietTaskFragment parentFragment;
    public WPExerciseTaskFragment parentExerciseFragment;

    /**
     * Compared case-insensitively in getView, so "food" and "FOOD" behave alike; it must not be
     * null.
     */
    private String tag;

    public WPBaseTaskAdapter(Context context, List<Tasks> taskList, String tag) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, not copied, so the caller and the adapter see the same
        // items.
        this.taskList = taskList;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Tasks getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fallback row: a tag that matches no branch gets this empty View back.
        View taskView = new View(context);

        if (tag.equalsIgnoreCase("FOOD")) {

            WPDietTaskView taskListItemView;

            // With a single tag, every row this adapter hands out is of one class, so a recycled
            // convertView can be cast back to it.
            if (convertView == null) {
                taskListItemView = WPDietTaskView_.build(context);
            } else {
                taskListItemView = (WPDietTaskView) convertView;
            }

            // Reassigned on every bind, recycled rows included, so each row points at the
            // adapter's current fragment.
            taskListItemView.parentFragment = this.parentFragment;
            taskListItemView.bind(getItem(position));

            taskView = taskListItemView;

        } else if (tag.equalsIgnoreCase("MEASUREMENT")) {
            WPMeasurementTaskView taskListItemView;

            if (convertView == null) {
                taskListItemView = WPMeasurementTaskView_.build(context);
            } else {
                taskListItemView = (WPMeasurementTaskView) convertView;
            }

            taskListItemView.bind(getItem(position));

            taskView = taskListItemView;
        } else if (tag.equalsIgnoreCase("MEDICATION")) {
            WPMedicationTaskView taskListItemView;

            if (convertView == null) {
                taskListItemView = WPMedicationTaskView_.build(context);
            } else {
                taskListItemView = (WPMedicationTaskView) convertView;
            }

            taskListItemView.bind(getItem(position));
            taskView = taskListItemView;
        } else if (tag.equalsIgnoreCase("TRAINING")) {

            WPTrainingTaskView taskListItemView;

            if (convertView == null) {
                taskListItemView = WPTrainingTaskView_.build(context);
            } else {
                taskListItemView = (WPTrainingTaskView) convertView;
            }

            taskListItemView.bind(getItem(position));
            taskView = taskListItemView;

        } else if (tag.equalsIgnoreCase("EXERCISE")) {

            WPExerciseTaskView taskListItemView;

            if (convertView == null) {
                taskListItemView = WPExerciseTaskView_.build(context);
            } else {
                taskListItemView = (WPExerciseTaskView) convertView;
            }

            taskListItemView.parentExerciseFragment = this.parentExerciseFragment;
            taskListItemView.bind(getItem(position));
            taskView = taskListItemView;

        } else if (tag.equalsIgnoreCase("TODO")) {

            WPTodoTaskView taskListItemView;

            if (convertView == null) {
                taskListItemView = WPTodoTaskView_.build(context);
            } else {
                taskListItemView = (WPTodoTaskView) convertView;
            }

            taskListItemView.bind(getItem(position));
            taskView = taskListItemView;
        }

        return taskView;
    }

    /**
     * Appends without notifying the view; the new row appears only after notifyDataSetChanged.
     */
    public void addItem(Tasks item) {
        taskList.add(item);
    }

}
