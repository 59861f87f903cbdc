/*
 * Drives TimerListAdapter rows and Repeatlayout through Robolectric clicks and dialogs. Each test
 * starts from two fresh timers with both switches off, the second repeating on Tuesday. The
 * adapter's listener records the last saved id and timer. The adapter tests show that a row edits
 * a copy: the array's timers stay as they were until the confirm button hands the copy to onSave,
 * and cancel puts the row back. Repeatlayout, bound to a timer directly, writes each day toggle
 * into that timer.
 */
package com.ralrolio.windbine.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralrolio.windbine.AppTestBase;
import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Timer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerListAdapterTest extends AppTestBase {

    private Activity activity;
    private Timer[] timers;
    private TimerListAdapter adapter;
    /**
     * Stays -1 until onSave is called; the listener keeps only the latest save.
     */
    private int savedId = -1;
    private Timer saved;

    @Before
    public void timers() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both timers start with on and off disabled, so their time buttons show "--:--".
        timers = new Timer[]{new Timer(new Date(), false, new Date(), false), new Timer(new Date(), false, new Date(), false)};
        timers[1].setRepeat(EnumSet.of(Timer.Weekday.TUE));
        adapter = new TimerListAdapter(timers);
        adapter.setOnTimerListItemClickListener(new TimerListItemClickListener() {
            @Override
            public void onSave(int id, Timer timer) {
                savedId = id;
                saved = timer;
            }

            @Override
            public void onCancel(int id) {
            }
        });
    }

    private View row(int position) {
        // Passing no convertView asks the adapter for a new row each time.
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    @Test
    public void editedTimerIsSavedOnConfirmAndTheOriginalKeptUntilThen() {
        View row = row(0);
        assertEquals(View.GONE, row.findViewById(R.id.check_layout).getVisibility());
        assertEquals("--:--", ((Button) row.findViewById(R.id.on_time)).getText().toString());
        row.findViewById(R.id.timer_on_switch).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.check_layout).getVisibility());
        row.findViewById(R.id.on_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", ((Button) row.findViewById(R.id.on_time)).getText().toString());
        // The picked time already shows on the row while the array's timer is still off, so the
        // row works on a copy.
        assertFalse(timers[0].isOnEnable());

        row.findViewById(R.id.timer_check).performClick();
        assertEquals(0, savedId);
        assertTrue(saved.isOnEnable());
        assertEquals("07:05", new SimpleDateFormat("HH:mm").format(saved.getOnTime()));
        // Timer 0 never had its repeat set, and the saved copy repeats on all seven days.
        assertEquals(EnumSet.allOf(Timer.Weekday.class), saved.getRepeat());
    }

    @Test
    public void repeatDaysAreEditedOnACopyAndCancelRestoresTheRow() {
        View row = row(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_tue).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_mon).getVisibility());
        row.findViewById(R.id.weekdays).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View list = shadowOf(dialog).getView();
        // Mon is ticked and Tue unticked in the dialog, so the row should swap the two day chips.
        list.findViewById(R.id.check_mon).performClick();
        list.findViewById(R.id.check_tue).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_mon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_tue).getVisibility());
        // The day change reached the row but not timers[1].
        assertEquals(EnumSet.of(Timer.Weekday.TUE), timers[1].getRepeat());

        row.findViewById(R.id.timer_off_switch).performClick();
        // Cancel after changing the off switch undoes both the day change and the switch.
        row.findViewById(R.id.timer_cancel).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.check_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_mon).getVisibility());
        assertEquals("--:--", ((Button) row.findViewById(R.id.off_time)).getText().toString());
        // performClick fires the listener even though the confirm bar is now hidden, which saves
        // the row's restored copy.
        row.findViewById(R.id.timer_check).performClick();
        assertEquals(EnumSet.of(Timer.Weekday.TUE), saved.getRepeat());
        assertFalse(saved.isOffEnable());
    }

    @Test
    public void rowBoundAgainShowsNoConfirmBar() {
        timers[1].setOnEnable(true);
        // This first row is discarded; binding the same position again, after timers[1] was
        // switched on in place, must still start with the confirm bar hidden.
        row(1);
        assertEquals(View.GONE, row(1).findViewById(R.id.check_layout).getVisibility());
    }

    @Test
    public void weekdayPickerShowsAddsAndRemovesDaysOfTheBoundTimer() {
        Repeatlayout layout = new Repeatlayout(activity);
        activity.setContentView(layout);
        idle(100);
        layout.requestLayout();
        idle(100);
        // After two layout passes the weekday picker has one child laid out 100 pixels wide.
        assertEquals(1, layout.getChildCount());
        assertEquals(100, layout.getChildAt(0).getWidth());
        // Bound directly, without an adapter, so each tick is expected in timers[1] itself.
        layout.setTimer(timers[1]);
        assertTrue(((Checkbox) layout.findViewById(R.id.check_tue)).isChecked());
        Checkbox sunday = layout.findViewById(R.id.check_sun);
        sunday.performClick();
        assertEquals(EnumSet.of(Timer.Weekday.TUE, Timer.Weekday.SUN), timers[1].getRepeat());
        sunday.performClick();
        assertEquals(EnumSet.of(Timer.Weekday.TUE), timers[1].getRepeat());
    }
}
