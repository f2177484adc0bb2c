/*
 * Shows a day's to-do tasks as a collapsible list and marks the ones that already have responses.
 * The tasks overload of bindFragment reverses the list and creates the adapter. The responses
 * overload comes after it: it sorts each response onto its task by id and refreshes the adapter. A
 * tap on a row opens the detail screen for that task, and a tap on the header opens or closes the
 * body.
 */
package com.bellevio.modules.tasks.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.TaskResponse;
import com.bellevio.modules.tasks.WPBaseTaskAdapter;
import com.bellevio.modules.tasks.WPTaskActivity;
import com.bellevio.modules.tasks.data.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPTodoTaskFragment extends Fragment  {

    private Long patientId;
    private String date;

    private RelativeLayout rl_pageHeader;
    private RelativeLayout rl_pageBody;
    private RelativeLayout rloLoaderWrapper;

    private LinearListView llvTasks;

    private WPTaskActivity baseActivity;
    private Context context;
    /**
     * Kept in reversed order after bindFragment; the click positions and the response matching
     * both use this list.
     */
    List<Tasks> todoTaskList = new ArrayList<>();
    List<TaskResponse> todoTaskResponseList = new ArrayList<>();

    private WPBaseTaskAdapter wpTaskAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_todo_task, container, false);

        context = getActivity().getApplicationContext();
        rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);

        rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
        llvTasks = (LinearListView) v.findViewById(R.id.llvTasks);

        rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);

        return v;
    }

    public WPTodoTaskFragment() {
    }

    /**
     * Collections.reverse works in place, so the caller's list is reversed too, and that same list
     * object is kept here. The panel is rendered only if the list has entries; otherwise no
     * adapter is created.
     */
    public void bindFragment(List <Tasks> taskList, Long patientId, String date)
    {
        this.patientId = patientId;
        this.date = date;

        // reverses the list
        Collections.reverse(taskList);

        this.todoTaskList = taskList;

        if(todoTaskList!=null && todoTaskList.size() > 0)
        {
            renderTasks();
        }
    }

    void renderTasks()
    {
        // Uses the context and views set in onCreateView, so the view must exist before this runs.
        wpTaskAdapter = new WPBaseTaskAdapter(context, todoTaskList, "todo");
        addTasks();
        rloLoaderWrapper.setVisibility(View.GONE);

        baseActivity =(WPTaskActivity)getActivity();

        bindControls();

    }


    private void addTasks()
    {
        llvTasks.setAdapter(wpTaskAdapter);
    }


    /**
     * Must follow the tasks overload, because the adapter it updates is created there. Responses
     * are merged only when both lists have entries; an empty response list leaves the tasks as
     * they were.
     */
    public void bindFragment(List<TaskResponse> responseList)
    {
        this.todoTaskResponseList = responseList;
        if(todoTaskList!=null && todoTaskList.size() >0
                && todoTaskResponseList!=null && todoTaskResponseList.size() > 0)
        {
            renderTaskResponses();
        }
    }


    private void renderTaskResponses()
    {
        wpTaskAdapter.taskList = updateWithResponse(todoTaskList, todoTaskResponseList);
        wpTaskAdapter.notifyDataSetChanged();
    }


    /**
     * Example: tasks with ids 1 and 2 and responses for ids 2, 2 and 3 give task 1 an empty list
     * and task 2 both of its responses, and the id-3 response is left out. Every task gets a fresh
     * list that replaces any earlier one. The cost is the number of tasks times the number of
     * responses.
     */
    private List<Tasks> updateWithResponse(List <Tasks> todoTaskList, List<TaskResponse> todoTaskResponseList)
    {
        // for each task collect the responses that belong to it
        for(Tasks task: todoTaskList)
        {
            List<TaskResponse> mappedResponses = new ArrayList<>();
            for(TaskResponse taskResponse : todoTaskResponseList)
            {
                if(task.id == (taskResponse.taskId))
                {
                    mappedResponses.add(taskResponse);
                }
            }
            task.responseList = mappedResponses;
        }

        return todoTaskList;
    }


    private void callTodoActivity(Tasks task)
    {
        // The detail screen reads taskName, taskId, date and notes from these extras; it takes the
        // patient id from preferences instead.
        Intent intent = new Intent(context, WPTodoDetailActivity_.class);
        intent.putExtra("originActivity","Task");
        intent.putExtra("taskName",task.name);
        intent.putExtra("taskId",task.id);
        intent.putExtra("date",date);
        intent.putExtra("notes",task.notes);
        intent.putExtra("patientId", patientId);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void togglePanel()
    {
        // Closing always works; reopening needs at least one task.
        if(rl_pageBody.getVisibility() == View.VISIBLE) {
           rl_pageBody.setVisibility(View.GONE);
        }else if(todoTaskList != null && todoTaskList.size() > 0){
           rl_pageBody.setVisibility(View.VISIBLE);
        }
    }

    public void expand()
    {
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.VISIBLE);
    }

    public void collapse()
    {
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.GONE);
    }



    void bindControls()
    {
        final LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // This list is the reversed one given to the adapter, so the tapped row and the
                // task here line up.
                Tasks todoTask = todoTaskList.get(position);
                callTodoActivity(todoTask);
            }
        };

        //adding the actual listner to listview subscribing for the item click
        llvTasks.setOnItemClickListener(mListener);

        rl_pageHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });


    }


}
