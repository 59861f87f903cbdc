/*
 * Callback through which the timer list returns a row's edited timer.
 */
package com.ralrolio.windbine.view;

import com.ralrolio.windbine.module.Timer;

public interface TimerListItemClickListener {
    void onSave(int id, Timer timer);
    void onCancel(int id);
}
