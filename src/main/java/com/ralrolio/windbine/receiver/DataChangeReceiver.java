/*
 * Abstract BroadcastReceiver base that only defines two intent action strings shared by senders
 * and subclasses; subclasses supply onReceive.
 */
package com.ralrolio.windbine.receiver;

import android.content.BroadcastReceiver;

/**
 * Broadcast receiver when device data change.
 */
abstract public class DataChangeReceiver extends BroadcastReceiver {

    public final static String DATA_CHANGE = "com.ralrolio.converter.datachange";
    public final static String TIMER_UPDATE = "com.ralrolio.converter.timerupdate";

}
