/*
 * Holds an alarm time as hour, minute and second, plus a meridiem flag and a set of weekday
 * numbers; toString renders all of these as text.
 */
package cloud7.antivirus.model;

import java.util.HashSet;

public class AlarmDataModel {
    private int hour;
    private int minute;
    private int second;
    /**
     * toString reads 0 as AM and any other value as PM.
     */
    private int meridiem;
    /**
     * Day numbers run from 1 for Sunday to 7 for Saturday, the same numbering as
     * java.util.Calendar's day constants.
     */
    private HashSet<Integer> days;

    /**
     * Leaves days null, so setDays must be called before toString, which would otherwise throw a
     * NullPointerException.
     */
    public AlarmDataModel(){

    }

    public AlarmDataModel(int hour, int minute, int second, int meridiem, HashSet<Integer> days){
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.meridiem = meridiem;
        this.days = days;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getMeridiem() {
        return meridiem;
    }

    public void setMeridiem(int meridiem) {
        this.meridiem = meridiem;
    }

    public HashSet<Integer> getDays() {
        return days;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up here.
     */
    public void setDays(HashSet<Integer> days) {
        this.days = days;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        // Days always print Monday first and Sunday last, whatever the set's order: {1, 2} gives
        // "mon sun ".
        if(days.contains(2))
            builder.append("mon ");
        if(days.contains(3))
            builder.append("tue ");
        if(days.contains(4))
            builder.append("wed ");
        if(days.contains(5))
            builder.append("thu ");
        if(days.contains(6))
            builder.append("fri ");
        if(days.contains(7))
            builder.append("sat ");
        if(days.contains(1))
            builder.append("sun ");

        String atMeridiem = "AM";
        if(meridiem != 0) atMeridiem = "PM";

        // Fields are not zero-padded: hour 7, minute 5, second 0, meridiem 1, days {2} gives
        // "AlarmDataModel - 7 : 5 : 0 PM, days: mon ".
        return "AlarmDataModel - " + getHour() + " : " + getMinute() + " : " + getSecond() + " " + atMeridiem + ", days: " + builder.toString();
    }
}
