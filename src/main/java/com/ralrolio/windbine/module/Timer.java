package com.ralrolio.windbine.module;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * One on/off timer of the controller and the weekdays it repeats on.
 */
public class Timer {

    /**
     * Each day's bit in the controller's weekday mask, which numbers days Monday=1 ... Sunday=7.
     */
    public enum Weekday {
        SUN(0x40), MON(0x01), TUE(0x02), WED(0x04), THU(0x08), FRI(0x10), SAT(0x20);

        private final int value;

        Weekday(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Date mOnTime;
    private boolean isOnEnable;
    private Date mOffTime;
    private boolean isOffEnable;
    private Set<Weekday> mRepeat = EnumSet.noneOf(Weekday.class);

    public Timer(Date onTime, boolean onEnable, Date offTime, boolean offEnable) {
        setTimer(onTime, onEnable, offTime, offEnable);
    }

    public void setTimer(Date onTime, boolean onEnable, Date offTime, boolean offEnable) {
        mOnTime = onTime;
        isOnEnable = onEnable;
        mOffTime = offTime;
        isOffEnable = offEnable;
    }

    public void setTimer(Date onTime, boolean onEnable, Date offTime, boolean offEnable, int weekday) {
        setTimer(onTime, onEnable, offTime, offEnable);
        setRepeat(weekday);
    }

    public Date getOnTime() {
        return mOnTime;
    }

    public void setOnTime(Date onTime) {
        mOnTime = onTime;
    }

    public boolean isOnEnable() {
        return isOnEnable;
    }

    public void setOnEnable(boolean onEnable) {
        isOnEnable = onEnable;
    }

    public Date getOffTime() {
        return mOffTime;
    }

    public void setOffTime(Date offTime) {
        mOffTime = offTime;
    }

    public boolean isOffEnable() {
        return isOffEnable;
    }

    public void setOffEnable(boolean offEnable) {
        isOffEnable = offEnable;
    }

    public Set<Weekday> getRepeat() {
        return mRepeat;
    }

    /**
     * Takes a copy, so an edited timer does not change the set it was copied from.
     */
    public void setRepeat(Set<Weekday> repeat) {
        mRepeat = EnumSet.noneOf(Weekday.class);
        mRepeat.addAll(repeat);
    }

    /**
     * Sets each day whose bit is on in the mask; 255 (or -1, as a byte) is every day.
     */
    public void setRepeat(int weekday) {
        mRepeat = EnumSet.noneOf(Weekday.class);
        for (Weekday day : Weekday.values()) {
            if ((weekday & day.getValue()) != 0) {
                mRepeat.add(day);
            }
        }
    }

    public void addRepeat(Weekday weekday) {
        mRepeat.add(weekday);
    }

    public void removeRepeat(Weekday weekday) {
        mRepeat.remove(weekday);
    }
}
