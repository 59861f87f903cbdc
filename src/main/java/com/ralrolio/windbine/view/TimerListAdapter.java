/*
 * Adapter for a list of timers, where each row edits one timer: on/off switches, on/off time
 * buttons that open time pickers, and a weekday strip that opens a repeat dialog. Edits go to a
 * per-row copy, changed_timer, and not to the Timer in the array. Any edit shows the row's confirm
 * bar; its check button passes the copy to the listener's onSave, and its cancel button restores
 * the copy and the row from the original. The isInit flags stop the switch callbacks fired while a
 * row is being filled from showing that bar. Each getView call inflates a new row and ignores
 * convertView.
 */
package com.ralrolio.windbine.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimerListAdapter extends BaseAdapter {
    /**
     * Backing array; row count and positions come from it, and the adapter only reads its timers.
     */
    private Timer[] mTimerList;
    /**
     * Receives saved edits; null until set, and then the check button does nothing.
     */
    private TimerListItemClickListener mTimerListItemClickListener;
    public boolean isAdd;
    /**
     * One flag per row, true while getView fills the row, so the switch callbacks fired by setTimer
     * during a fill do not show the confirm bar.
     */
    public boolean[] isInit;


    /**
     * Sizes isInit to the array length and starts every row flagged as being filled.
     */
    public TimerListAdapter(Timer[] list) {
        mTimerList = list;
        mTimerListItemClickListener = null;
        isAdd = true;

        isInit=new boolean[list.length];

        for(int i=0; i< isInit.length; i++){
            isInit[i]=true;
        }
    }

    @Override
    public int getCount() {
        return mTimerList.length;
    }

    @Override
    public Object getItem(int position) {
        return mTimerList[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Timer timer = mTimerList[position];
        // Working copy for this row, built from the original's on/off times and enable flags, plus
        // its repeat set passed through setRepeat; the row's controls write to this copy.
        final Timer changed_timer = new Timer(timer.getOnTime(), timer.isOnEnable(), timer.getOffTime(), timer.isOffEnable());
        changed_timer.setRepeat(timer.getRepeat());
        // Inflated with no parent on every call, so each row gets new views and new listeners
        // bound to this position.
        final View rootView = View.inflate(parent.getContext(), R.layout.timer_list_item, null);

        final View check_view =  rootView.findViewById(R.id.check_layout);
        ImageView check_button = (ImageView) rootView.findViewById(R.id.timer_check);
        ImageView cancel_button = (ImageView) rootView.findViewById(R.id.timer_cancel);
        final Switch power_on_switch = (Switch) rootView.findViewById(R.id.timer_on_switch);
        final Switch power_off_switch = (Switch) rootView.findViewById(R.id.timer_off_switch);
        final Button on_timer_view = (Button) rootView.findViewById(R.id.on_time);
        final Button off_timer_view = (Button) rootView.findViewById(R.id.off_time);
        // Updates the copy's on flag and redraws the time text. setEnabled here is what turns the
        // button back on, because setOnTimerView only ever disables it. The confirm bar shows only
        // for changes made outside a fill.
        power_on_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed_timer.setOnEnable(isChecked);
                on_timer_view.setEnabled(isChecked);

                setOnTimerView(rootView, changed_timer);
                if(! isInit[position]) {
                    check_view.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same as the on switch, for the off flag and the off-time button.
        power_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed_timer.setOffEnable(isChecked);
                off_timer_view.setEnabled(isChecked);
                setOffTimerView(rootView, changed_timer);
                if(! isInit[position]) {
                    check_view.setVisibility(View.VISIBLE);
                }

            }
        });


        // Only runs when a listener is set. An empty repeat set is replaced by setRepeat(255)
        // before the copy goes to onSave with this row's position; the adapter does not write the
        // copy back into mTimerList.
        check_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTimerListItemClickListener!=null){
                    if(changed_timer.getRepeat().size()==0) {
                        changed_timer.setRepeat(255);
                    }
                    mTimerListItemClickListener.onSave(position, changed_timer);
                }
            }
        });

        // Resets the copy from the original, then redraws the row from the original. setTimer can
        // flip the switches, and their callbacks would show the confirm bar because the row's flag
        // is false by now, so hiding the bar has to come last.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changed_timer.setTimer(timer.getOnTime(), timer.isOnEnable(), timer.getOffTime(), timer.isOffEnable());
                changed_timer.setRepeat(timer.getRepeat());
                setTimer(rootView, timer);
                check_view.setVisibility(View.GONE);
            }
        });


        on_timer_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current clock time in 24-hour mode, not at the timer's
                // stored time.
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(parent.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // A fresh Calendar keeps today's date and the current seconds and
                        // milliseconds, with only hour and minute replaced. Example: picking 07:30
                        // at 14:05:12 gives today at 07:30:12.
                        Calendar calendar= Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        changed_timer.setOnTime(calendar.getTime());

                        setOnTimerView(rootView, changed_timer);
                        // Setting a time shows the confirm bar even if the time chosen equals the
                        // old one.
                        check_view.setVisibility(View.VISIBLE);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle(R.string.timer_on_title);
                timePickerDialog.show();
            }
        });


        off_timer_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Same flow as the on-time picker, for the off time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(parent.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        Calendar calendar= Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        changed_timer.setOffTime(calendar.getTime());

                        setOffTimerView(rootView, changed_timer);
                        check_view.setVisibility(View.VISIBLE);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                timePickerDialog.setTitle(R.string.timer_off_title);
                timePickerDialog.show();
            }
        });


        // Tapping the weekday strip opens the repeat dialog on the copy, not on the original.
        View weekdays_view = rootView.findViewById(R.id.weekdays);
        weekdays_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatView(rootView, changed_timer);
            }
        });

        // Set around setTimer so that the switch callbacks fired during each fill, the first or a
        // later one for the same row, see the initial state.
        isInit[position]=true;
        setTimer(rootView, timer);
        isInit[position]=false;

        return rootView;
    }



    /**
     * Builds a dialog of seven checkboxes that edit timer's repeat set day by day. Each box is
     * first set from the set, then given a listener. Each tap calls add or remove on what
     * getRepeat returns at that moment. Cancel runs no code of its own to undo those calls. OK
     * redraws the row's weekday strip and shows the confirm bar.
     */
    private void showRepeatView(final View itemView, final Timer timer){
        final View check_view = itemView.findViewById(R.id.check_layout);
        AlertDialog.Builder repeatDialogBuilder = new AlertDialog.Builder(itemView.getContext());
        repeatDialogBuilder.setTitle(R.string.repeat_dialog_title);

        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.repeat_list, null);

        // Checked state is set before the listener is attached, so these initial setChecked calls
        // never reach add or remove.
        Checkbox checkbox = (Checkbox)view.findViewById(R.id.check_sun);
        if(timer.getRepeat().contains(Timer.Weekday.SUN)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }

        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.SUN);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.SUN);
                }
            }
        });

        checkbox = (Checkbox)view.findViewById(R.id.check_mon);
        if(timer.getRepeat().contains(Timer.Weekday.MON)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }

        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.MON);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.MON);
                }
            }
        });

        checkbox = (Checkbox)view.findViewById(R.id.check_tue);
        if(timer.getRepeat().contains(Timer.Weekday.TUE)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }

        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.TUE);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.TUE);
                }
            }
        });

        checkbox = (Checkbox)view.findViewById(R.id.check_wed);
        if(timer.getRepeat().contains(Timer.Weekday.WED)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }
        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.WED);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.WED);
                }
            }
        });

        checkbox = (Checkbox)view.findViewById(R.id.check_thu);
        if(timer.getRepeat().contains(Timer.Weekday.THU)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }
        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.THU);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.THU);
                }
            }
        });

        checkbox = (Checkbox)view.findViewById(R.id.check_fri);
        if(timer.getRepeat().contains(Timer.Weekday.FRI)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }
        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.FRI);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.FRI);
                }
            }
        });

        checkbox = (Checkbox)view.findViewById(R.id.check_sat);
        if(timer.getRepeat().contains(Timer.Weekday.SAT)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }
        checkbox.setOnCheckedChangeListener(new Checkbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkbox buttonView, boolean isChecked) {
                if(isChecked){
                    timer.getRepeat().add(Timer.Weekday.SAT);
                }else{
                    timer.getRepeat().remove(Timer.Weekday.SAT);
                }
            }
        });

        repeatDialogBuilder.setView(view);
        // Empty handler; the dialog's default behaviour dismisses it.
        repeatDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        repeatDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRepeatView(itemView, timer);
                check_view.setVisibility(View.VISIBLE);
            }
        });
        repeatDialogBuilder.create().show();
    }

    private void setOnTimerView(View itemView, Timer timer){
        // Formats in 24-hour HH:mm with the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Button on_timer_view = (Button) itemView.findViewById(R.id.on_time);
        // A disabled on time shows the placeholder and disables the button; the enabled branch
        // leaves the button's enabled state unchanged.
        if(timer.isOnEnable()){
            on_timer_view.setText(sdf.format(timer.getOnTime()));

        }else{
            on_timer_view.setText("--:--");
            on_timer_view.setEnabled(false);
        }
    }

    private void setOffTimerView(View itemView, Timer timer){
        // Same rules as setOnTimerView, for the off time.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Button off_timer_view = (Button) itemView.findViewById(R.id.off_time);
        if(timer.isOffEnable()){
            off_timer_view.setText(sdf.format(timer.getOffTime()));

        }else {
            off_timer_view.setText("--:--");
            off_timer_view.setEnabled(false);
        }
    }



    /**
     * For each weekday, finds that day's view in the strip. An empty repeat set shows all seven
     * days; otherwise only the days in the set stay visible. Example: a set of MON and FRI leaves
     * only item_mon and item_fri shown.
     */
    private void setRepeatView(View itemView, Timer timer){
        for(Timer.Weekday weekday: Timer.Weekday.values()){

            View view = null;

            switch (weekday) {
                case SUN:
                    view = itemView.findViewById(R.id.item_sun);
                    break;

                case MON:
                    view = itemView.findViewById(R.id.item_mon);
                    break;

                case TUE:
                    view = itemView.findViewById(R.id.item_tue);
                    break;

                case WED:
                    view = itemView.findViewById(R.id.item_wed);
                    break;

                case THU:
                    view = itemView.findViewById(R.id.item_thu);
                    break;

                case FRI:
                    view = itemView.findViewById(R.id.item_fri);
                    break;

                case SAT:
                    view = itemView.findViewById(R.id.item_sat);
                    break;
            }

            if(timer.getRepeat().size()==0){
                view.setVisibility(View.VISIBLE);
            }else if(timer.getRepeat().contains(weekday)){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fills a row from timer. The time text is drawn before the switches are set; if a switch's
     * state changes, the row's listener then runs and sets the matching button's enabled state.
     */
    private void setTimer(View itemView, Timer timer){
        setOnTimerView(itemView, timer);
        setOffTimerView(itemView, timer);


        Switch power_on_switch = (Switch)itemView.findViewById(R.id.timer_on_switch);
        power_on_switch.setChecked(timer.isOnEnable());
        Switch power_off_switch = (Switch)itemView.findViewById(R.id.timer_off_switch);
        power_off_switch.setChecked(timer.isOffEnable());

        setRepeatView(itemView, timer);
    }


    /**
     * The check button reads this field at click time, so the listener can be set after rows are
     * built.
     */
    public void setOnTimerListItemClickListener(TimerListItemClickListener timerListItemClickListener){

        mTimerListItemClickListener = timerListItemClickListener;
    }

}
