/*
 * Row view for one to-do task: it shows the name, shows the comment when there is one, and shows
 * either a Done label or a next button depending on whether the task has responses.
 */
package com.bellevio.modules.tasks.todo;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Tasks;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_todo_task)
public class WPTodoTaskView extends RelativeLayout {

    @ViewById
    TextView nameTextView;

    @ViewById
    LinearLayout loCommentWrapper;

    @ViewById
    TextView tvComment;

    @ViewById
    TextView readTextView;

    @ViewById
    ImageButton imgBtnNext;

    private Tasks mCurrentTask;
    Context mContext;

    public WPTodoTaskView(Context context) {
        super(context);
        this.mContext = context;

    }

    /**
     * The views are injected by the generated subclass after inflation, so bind must be called on
     * an inflated view.
     */
    public void bind(Tasks currentTask)
    {
        this.mCurrentTask = currentTask;

        renderUI();
    }

    private void renderUI()
    {
        nameTextView.setText(mCurrentTask.name);

        // The comment row and the next button are only switched on here; nothing in this class
        // hides them again.
        if(mCurrentTask.comment!=null && mCurrentTask.comment.isEmpty()==false) {
            loCommentWrapper.setVisibility(View.VISIBLE);
            tvComment.setText(mCurrentTask.comment);
        }

        // A task counts as done when updateWithResponse gave it at least one response; the Done
        // label then shows instead of the next button.
        if(mCurrentTask.responseList != null
                && mCurrentTask.responseList.size() > 0)
        {
            readTextView.setText("Done");
            readTextView.setVisibility(View.VISIBLE);
        }
        else{
            imgBtnNext.setVisibility(View.VISIBLE);
        }
    }
}
