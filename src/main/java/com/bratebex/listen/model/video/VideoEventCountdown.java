package com.bratebex.listen.model.video;

/**
 * The time left until a video event starts or expires, in days, hours and minutes.
 */
public class VideoEventCountdown {
    private int days;
    private int hours;
    private int minutes;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
