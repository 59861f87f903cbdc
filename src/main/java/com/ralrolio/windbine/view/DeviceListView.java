/*
 * Holds a list adapter and, whenever a non-null one is set, clears its own children and registers
 * a new observer on that adapter. setAdapter removes the observer from the previous adapter before
 * swapping, and updateView then attaches a fresh one to the new adapter.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

public class DeviceListView extends RelativeLayout {

    private ListAdapter mAdapter;
    private LinearLayout mListLayout;
    private DataSetObserver mDataSetObserver;

    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
        }

        @Override
        public void onInvalidated() {
        }
    }

    public void setAdapter(ListAdapter list)
    {
        // Unregistering first stops the replaced adapter from calling back into this view.
        if (mAdapter != null && mDataSetObserver != null)
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = list;
        updateView();
    }

    private void updateView()
    {
        // A null adapter leaves the existing children and the last observer reference as they are.
        if (mAdapter != null)
        {
            removeAllViewsInLayout();

            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    public DeviceListView(Context context, AttributeSet set, int style)
    {
        super(context, set, style);

    }

}
