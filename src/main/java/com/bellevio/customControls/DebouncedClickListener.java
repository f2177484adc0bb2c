package com.bellevio.customControls;

import android.os.SystemClock;
import android.view.View;

/**
 * This class avoids the multiple clicks on item.
 * Usually, if user clicks on button multiple times, onClick() will be called multiple times.
 * So it can  create problem. By using it, onClick() will process only one click.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * The minimum gap, in milliseconds, between two accepted clicks.
     */
    protected int defaultInterval;

    public DebouncedClickListener(int minimumInterval){
        defaultInterval = minimumInterval;
    }

    public DebouncedClickListener(){
        // make it default to 5 seconds!!!
        this(5000);
    }

    // The last time an event was fired, In ElapsedRealtime
    private long lastTimeClicked = 0;

    @Override public void onClick(View clickedView) {
        // A click inside the window is dropped and does not restart it, since only accepted clicks
        // update lastTimeClicked. elapsedRealtime ignores wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval){
            return;
        }

        lastTimeClicked = SystemClock.elapsedRealtime();
        performClick(clickedView);
    }

    public abstract void performClick(View clickedView);

    public abstract void init(View view);
}
