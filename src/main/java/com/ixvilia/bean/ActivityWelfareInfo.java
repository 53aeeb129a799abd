/*
 * Keeps the timed activity's settings in one process-wide object. getInstance(null) reads it,
 * creating an empty one on first use, and a non-null argument swaps that object in. WelfareTimer
 * parses the start and end times with an HH:mm:ss pattern and uses the countdown length for its
 * per-second timer.
 */
package com.ixvilia.bean;

public class ActivityWelfareInfo {

    private String id;
    private String game_id;
    private String category;
    private String name;
    private String user_limit;
    private String banner_switch;
    private String banner_text;
    private String start_time;
    private String end_time;
    private String description;
    /**
     * Raw value; getTimer_seconds turns zero or negative into 6.
     */
    private int timer_seconds;

    private static volatile ActivityWelfareInfo activityWelfareInfo;

    private ActivityWelfareInfo() {
    }

    /**
     * Double-checked creation on the volatile field yields one empty object. A non-null argument
     * then replaces it outside the lock, so the last object passed wins, and later null calls
     * return it.
     */
    public static ActivityWelfareInfo getInstance(ActivityWelfareInfo info) {
        if (activityWelfareInfo == null) {
            synchronized (ActivityWelfareInfo.class) {
                if (activityWelfareInfo == null) {
                    activityWelfareInfo = new ActivityWelfareInfo();
                }
            }
        }
        if (info != null) {
            activityWelfareInfo = info;
        }
        return activityWelfareInfo;
    }

    @Override
    public String toString() {
        return "ActivityWelfareInfo{" +
                "id='" + id + '\'' +
                ", game_id='" + game_id + '\'' +
                ", category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", user_limit='" + user_limit + '\'' +
                ", banner_switch='" + banner_switch + '\'' +
                ", banner_text='" + banner_text + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", description='" + description + '\'' +
                ", timer_seconds=" + timer_seconds +
                '}';
    }

    public String getBanner_switch() {
        return banner_switch;
    }

    public String getBanner_text() {
        return banner_text;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getTimer_seconds() {
        // Zero, negative or never set reads as 6, so the countdown and the end-time check always
        // get a positive length.
        return timer_seconds<=0?6:timer_seconds;
    }

    public String getUser_limit() {
        return user_limit;
    }

    public void setBanner_switch(String banner_switch) {
        this.banner_switch = banner_switch;
    }

    public void setBanner_text(String banner_text) {
        this.banner_text = banner_text;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTimer_seconds(int timer_seconds) {
        this.timer_seconds = timer_seconds;
    }

    public void setUser_limit(String user_limit) {
        this.user_limit = user_limit;
    }
}
