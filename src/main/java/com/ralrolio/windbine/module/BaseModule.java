package com.ralrolio.windbine.module;

import android.content.Context;
import android.content.Intent;

import com.ralrolio.windbine.receiver.DataChangeReceiver;

/**
 * Base of the modules the app talks to, identified by id; tells the screens of every change
 * through the data-change broadcast.
 */
public class BaseModule {

    protected Context mContext;
    private String mId;

    public BaseModule(Context context, String id) {
        mContext = context;
        mId = id;
    }

    protected void dataChange() {
        mContext.sendBroadcast(new Intent(DataChangeReceiver.DATA_CHANGE));
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof BaseModule) && mId.equals(((BaseModule) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
