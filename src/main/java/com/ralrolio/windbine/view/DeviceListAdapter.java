/*
 * List adapter backed by an in-memory list of Device. addDevice appends to the list and clear
 * empties it, and each change that alters the list notifies the attached list view.
 */
package com.ralrolio.windbine.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for show devices on device list activity.
 */
public class DeviceListAdapter extends BaseAdapter {

    List<Device> mDeviceList;

    public DeviceListAdapter() {
        mDeviceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    public void clear(){
        mDeviceList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across clear() or reordering.
        return position;
    }

    public void addDevice(Device device){
        // Duplicates are rejected through List.contains, that is by Device.equals; a rejected
        // device triggers no refresh.
        if(!mDeviceList.contains(device)){
            mDeviceList.add(device);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device device = (Device) getItem(position);
        // A fresh row is inflated on every call; convertView is not reused, and no root is given,
        // so the item layout's root layout params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, null);
        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        deviceName.setText(device.getName());
        ImageView deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
        // Without an icon, the row keeps the image defined in the item layout.
        if(device.getIcon() != null){
            deviceIcon.setImageBitmap(device.getIcon());
        }
        return view;
    }
}
