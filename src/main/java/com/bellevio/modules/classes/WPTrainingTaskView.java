/*
 * A row view for a training task showing its name, an optional comment, and either a Read label
 * when the task has responses or a next button when it has none.
 */
package com.bellevio.modules.classes;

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

@EViewGroup(R.layout.view_training_task)
public class WPTrainingTaskView extends RelativeLayout {
	@ViewById
	TextView nameTextView;
	@ViewById
	TextView readTextView;
	@ViewById
	ImageButton imgBtnNext;
	@ViewById
	LinearLayout loCommentWrapper;
	@ViewById
	TextView tvComment;
	
	Context mContext;
	private Tasks mCurrentTask;
	
	public WPTrainingTaskView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(Tasks currentTask) {
		mCurrentTask = currentTask;
		renderUI();
	}
	
	private void renderUI() {
		nameTextView.setText(mCurrentTask.name);
		// A null or empty comment leaves the wrapper's visibility as the layout set it.
		if(!(mCurrentTask.comment == null || mCurrentTask.comment.isEmpty()))
		{
			loCommentWrapper.setVisibility(View.VISIBLE);
			tvComment.setText(mCurrentTask.comment);
		}
		// A null response list counts as empty, so the next button is shown instead of the Read
		// label.
		if(mCurrentTask.responseList != null && mCurrentTask.responseList.size() > 0)
		{
			readTextView.setText("Read");
			readTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			imgBtnNext.setVisibility(View.VISIBLE);
		}
	}
}
