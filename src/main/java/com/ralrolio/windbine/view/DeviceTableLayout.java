/*
 * Lays out device tiles in a table, two per row, each tile a square half the screen width on a
 * side, and passes a tap on a tile to one registered select listener. addDevice inflates a tile
 * through DeviceView, opens a new row whenever the number of tiles so far is even, and appends the
 * tile to the current row. removeAll empties both the tile list and the table.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceTableLayout extends TableLayout{

    public interface OnDeviceSelectListener {
        public void onDeviceSelected (Device device);
    }

    /**
     * The row that receives the next tile; it is replaced each time a new row is opened.
     */
    private TableRow tableRow;
    private List<DeviceView> mDeviceList;
    private OnDeviceSelectListener onDeviceSelectListener;

    public DeviceTableLayout(Context context) {
        super(context);
        mDeviceList = new ArrayList<>();
        onDeviceSelectListener = null;
    }

    public DeviceTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeviceList = new ArrayList<>();
        onDeviceSelectListener = null;
    }

    public void addDevice(Device device) {
        int screen_width = getContext().getResources().getDisplayMetrics().widthPixels;

        DeviceView view = new DeviceView(device);

        // Two devices per row
        if ( mDeviceList.size() % 2 == 0 ) {
            // After tiles 0, 1 and 2 are added, sizes 0 and 2 opened rows, so the third tile
            // starts a second row.
            tableRow = new TableRow(getContext());
            tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
            // The row width of -1 is MATCH_PARENT, and its height of half the screen width matches
            // the square tiles.
            this.addView(tableRow , -1 , screen_width / 2);
        }

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(screen_width/2, screen_width/2);
        tableRow.addView(view.getView(), layoutParams);

        // The list size drives the row-break check, so it grows only after the tile has been
        // placed.
        mDeviceList.add(view);
    }

    public void removeAll(){
        // Clearing the list resets the count to zero, so the next addDevice opens a fresh row.
        mDeviceList.clear();
        this.removeAllViewsInLayout();
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener listener) {
        onDeviceSelectListener = listener;
    }

    /**
     * Pairs a Device with its inflated tile view and acts as that tile's click handler, so each
     * tile reports its own device.
     */
    class DeviceView implements View.OnClickListener{
        private Device device;
        private View view;
        DeviceView (Device device) {
            this.device = device;
            view = LayoutInflater.from(getContext()).inflate(R.layout.device_item, null);
            view.setOnClickListener(this);
            TextView textView = (TextView)view.findViewById(R.id.device_name);
            textView.setText(device.getName());
        }

        public View getView() {
            return view;
        }

        public Device getDevice() {
            return device;
        }

        @Override
        public void onClick(View v) {
            // Hands the device bound to this tile to whichever listener was last set.
            onDeviceSelectListener.onDeviceSelected(this.device);
        }
    }
}
