package com.bellevio;

import android.content.Context;
import android.graphics.Paint;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.modules.tasks.data.URL;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * This class is responsible to populate the URL for the task.
 */
@EViewGroup(R.layout.view_url_item)
public class WPURLView extends RelativeLayout {
    /**
     * AndroidAnnotations fills this in after inflation. Create the view through the generated
     * subclass so the field is set before bind is called.
     */
    @ViewById
    TextView tvName;

    public WPURLView(Context context) {
        super(context);
    }

    public void bind(URL url) {
        tvName.setText(url.urlName);
        // underline the text so it looks like a link
        tvName.setPaintFlags(tvName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
