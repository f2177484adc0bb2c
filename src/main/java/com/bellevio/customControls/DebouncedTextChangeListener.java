package com.bellevio.customControls;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * This class waits for the user to stop typing.
 * Usually, a text watcher runs on every key press, so a search would start for each letter.
 * By using it, performTextChanged() runs once, when no change came for the given delay.
 */
public abstract class DebouncedTextChangeListener implements TextWatcher {

    /**
     * The quiet time, in milliseconds, after the last change before performTextChanged runs.
     */
    protected int delay;

    private final Handler handler = new Handler(Looper.getMainLooper());

    // The change waiting to be reported; each new change replaces it and restarts the wait.
    private Runnable pendingChange;

    public DebouncedTextChangeListener(int delayInMillis) {
        delay = delayInMillis;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (pendingChange != null) {
            handler.removeCallbacks(pendingChange);
        }
        pendingChange = new Runnable() {
            @Override
            public void run() {
                pendingChange = null;
                performTextChanged(s);
            }
        };
        handler.postDelayed(pendingChange, delay);
    }

    /**
     * Runs on the main thread with the text as it is when the wait ends.
     */
    public abstract void performTextChanged(Editable s);
}
