package com.syronix.common;

/**
 * A week day of the weekly reminder and whether it is checked.
 */
public class DayObject {

    private String day;
    private boolean check;

    public DayObject(String day, boolean check) {
        this.day = day;
        this.check = check;
    }

    public String getDay() {
        return day;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
