/*
 * Shows a patient's diet tasks for one date in a collapsible panel, with a net calorie total and
 * the first task's comment. The Tasks overload of bindFragment sorts the tasks, wraps them in a
 * FOOD WPBaseTaskAdapter and wires up clicks. The TaskResponse overload attaches each response to
 * its task by id, then refreshes the rows and the total. The two overloads can come in either
 * order, because renderTasks applies any responses stored before it. Tapping a task opens the food
 * screen; tapping the header folds or unfolds the body.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.modules.tasks.food.WPFoodActivity_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Diet Task Fragment Container Class
 */
public class WPDietTaskFragment extends Fragment {

    private RelativeLayout rl_pageHeader, rloLoaderWrapper, rl_pageBody;
    private LinearListView llvTasks;
    private LinearLayout loCommentWrapper;
    private Context context;
    private WPTaskActivity baseActivity;
    private TextView tvComment, tvNetEnergy;
    WPBaseTaskAdapter wpTaskAdapter;
    List<Tasks> dietTaskList = new ArrayList<Tasks>();
    private Long patientId;
    private String date;
    List<TaskResponse> dietTaskResponseList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_diet_task, container, false);

        context = getActivity().getApplicationContext();

        rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);
        rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
        llvTasks = (LinearListView) v.findViewById(R.id.llvTasks);
        loCommentWrapper = (LinearLayout) v.findViewById(R.id.loCommentWrapper);
        tvComment = (TextView) v.findViewById(R.id.tvComment);
        tvNetEnergy = (TextView) v.findViewById(R.id.tvNetEnergy);
        rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);
        return v;
    }

    /**
     * Sums consumedCalorie over every stored response, shows it and passes the same total to the
     * activity; responses of 120.5 and 80 read "200.5 Cal", and no responses read "0.0 Cal".
     */
    public void ComputeNetEnergy() {
        Double netCalory = 0.0;
        Double cal = 0.0;

        //consumedCalorie is net Calory
        for (TaskResponse taskResponse : dietTaskResponseList) {
            netCalory = netCalory + taskResponse.consumedCalorie;
        }
        tvNetEnergy.setText(netCalory + " Cal");
        baseActivity.updateDietCalory(netCalory);
    }


    /**
     * addTasks must create wpTaskAdapter, and baseActivity must be set, before
     * renderTaskResponses, which swaps the adapter's list and then calls ComputeNetEnergy.
     */
    void renderTasks() {
        addTasks();
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.VISIBLE);
        baseActivity = (WPTaskActivity) getActivity();
        if (this.dietTaskResponseList != null && this.dietTaskResponseList.size() > 0) {
            renderTaskResponses();
        }

        toggleComments(0);
        bindControls();


    }

    /**
     * Only visibilityStatus 0 with a non-empty first-task comment shows the panel; later tasks'
     * comments are never read.
     */
    private void toggleComments(int visibilityStatus) {
        loCommentWrapper.setVisibility(View.GONE);
        if (dietTaskList != null && dietTaskList.size() > 0) {
            Tasks anyTask = dietTaskList.get(0);
            if (visibilityStatus == 0 && anyTask.comment != null && !anyTask.comment.isEmpty()) {
                loCommentWrapper.setVisibility(View.VISIBLE);
                tvComment.setText(anyTask.comment);
            }
        }
    }

    private void addTasks() {
        // Sorts by startTime ascending and writes 0 into any null startTime, which changes the
        // tasks themselves; null, 30 and 10 become 0, 10 and 30. The sort is stable, so tasks with
        // equal times keep the reversed order.
        Collections.sort(dietTaskList, new Comparator<Tasks>() {
            public int compare(Tasks user1, Tasks user2) {


                if (user1.startTime == null) {
                    user1.startTime = 0;
                }
                if (user2.startTime == null) {
                    user2.startTime = 0;
                }

                return user1.startTime.compareTo(user2.startTime);

            }
        });
        wpTaskAdapter = new WPBaseTaskAdapter(context, dietTaskList, "FOOD");
        wpTaskAdapter.parentFragment = this;
        llvTasks.setAdapter(wpTaskAdapter);
    }

    /**
     * The caller's list is reversed in place and must not be null; an empty list renders nothing.
     */
    public void bindFragment(List<Tasks> dietTaskList,Long patientId, String date) {
        this.patientId = patientId;
        this.date = date;
        Collections.reverse(dietTaskList);
        this.dietTaskList = dietTaskList;
        if (this.dietTaskList != null && this.dietTaskList.size() > 0) {
            renderTasks();
        }
    }

    /**
     * Responses are always stored but applied only once tasks are bound, since that is when the
     * adapter and baseActivity exist.
     */
    public void bindFragment(List<TaskResponse> dietTaskResponseList,long patientId, String date) {
        this.patientId = patientId;
        this.date = date;
        this.dietTaskResponseList = dietTaskResponseList;

        if (this.dietTaskList != null && this.dietTaskList.size() > 0) {
            renderTaskResponses();
        }
    }

    private void renderTaskResponses() {

        wpTaskAdapter.taskList = updateWithResponse(this.dietTaskList, dietTaskResponseList);
        wpTaskAdapter.notifyDataSetChanged();
        ComputeNetEnergy();
    }

    /**
     * Gives each task a new responseList of the responses whose taskId equals its id, and returns
     * the same list object it was given; a task with id 5 and responses for 5, 7 and 5 gets two
     * responses.
     */
    private List<Tasks> updateWithResponse(List<Tasks> taskList, List<TaskResponse> taskResponseList) {
        for (Tasks task : taskList) {
            List<TaskResponse> responseList = new ArrayList<>();
            for (TaskResponse taskResponse : taskResponseList) {
                if (task.id == taskResponse.taskId) {
                    responseList.add(taskResponse);
                }
            }
            task.responseList = responseList;
        }
        return taskList;
    }

    public void callFoodActivity(Tasks mTask) {
        Intent activityIntent = new Intent(context, WPFoodActivity_.class);
        activityIntent.putExtra("taskName", mTask.name);
        activityIntent.putExtra("taskId", mTask.id);
        // Falls back to taskManagerGroupId when vendorId is null.
        activityIntent.putExtra("tenantId", mTask.vendorId != null ? mTask.vendorId : mTask.taskManagerGroupId);
        activityIntent.putExtra("groupCodes", mTask.groupCodes);
        activityIntent.putExtra("date", date);
        activityIntent.putExtra("patientId", patientId);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);

    }

    /**
     * An empty task list keeps the body hidden; the loader and comment panels are left as they
     * are.
     */
    void togglePanel() {
        if (rl_pageBody.getVisibility() == View.VISIBLE) {
            rl_pageBody.setVisibility(View.GONE);
        } else {
            if (dietTaskList != null && dietTaskList.size() > 0) {
                rl_pageBody.setVisibility(View.VISIBLE);
            }
        }

    }

    public void expand() {
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.VISIBLE);
        toggleComments(0);
    }

    public void collapse() {
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.GONE);
        loCommentWrapper.setVisibility(View.GONE);
    }

    void bindControls() {

        LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {

            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // The adapter holds this same sorted list, so a row position indexes it directly.
                Tasks dietTask = dietTaskList.get(position);
                callFoodActivity(dietTask);

            }
        };

        llvTasks.setOnItemClickListener(mListener);

        rl_pageHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePanel();

            }
        });

    }




}
