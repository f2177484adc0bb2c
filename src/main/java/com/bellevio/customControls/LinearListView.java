package com.bellevio.customControls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of an adapter, one under the other, without scrolling of its
 * own, so it can sit inside a ScrollView or another list. The rows are built again whenever the
 * adapter reports a change (notifyDataSetChanged).
 */
public class LinearListView extends LinearLayout {

    /**
     * Called when a row is tapped; id is the adapter's item id for that position.
     */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the adapter's rows in place of the previous ones; null clears the list.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    /**
     * Rows already shown and rows built later report their taps to the listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    private void setupChildren() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            if (child == null) {
                continue;
            }
            addView(child, child.getLayoutParams() != null
                    ? generateLayoutParams(child.getLayoutParams()) : generateDefaultLayoutParams());
            bindClick(child, i);
        }
    }

    /**
     * Without a listener the row keeps whatever click handling the adapter gave it.
     */
    private void bindClick(View child, final int position) {
        if (mOnItemClickListener == null) {
            return;
        }
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(LinearListView.this, v, position, mAdapter.getItemId(position));
            }
        });
    }
}
