/*
 * Describes one scheduled task: what to run (content, task name, one or more plan names), when to
 * run it (exec and end time), and optional date-range and week limits switched on by the two
 * boolean fields. desc and descZk turn the plan name field into display text, reading a
 * comma-separated value as a list of several plans. Both fall back to taskName when no plan name
 * is set, so their result is null only if both are null.
 */
package com.jalrotro.kommander.model;

public class Schedule {
    private String content;
    private String taskName;

    private String preplanName;
    private LocalTime exectime;
    private boolean bHaveDateLimite;
    private LocalDate startDate;
    private LocalDate endDate;
    private boolean bHaveWeekLimite;
    private int specifiedWeek;
    private LocalTime endTime;

    public Schedule() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPreplanName() {
        return preplanName;
    }

    public String desc() {
        if (preplanName == null) {
            return taskName;
        }
        // Counts commas to tell a single plan name from a list; N commas mean N+1 names.
        int cnt = 0;
        for (int i = 0; i < preplanName.length(); i++) {
            if (preplanName.charAt(i) == ',') {
                cnt++;
            }
        }
        // For several plans the task name is shown with the count and the full list, e.g. taskName
        // "T" and preplanName "a,b,c" give "T(3)-a,b,c"; a single name is returned alone.
        if (cnt > 0)
            return taskName + "(" + (cnt + 1) + ")" + "-" + preplanName;
        else
            return preplanName;
    }

    /**
     * Same rules as desc, except that a list yields only the task name, so "a,b,c" gives "T".
     */
    public String descZk() {
        if (preplanName == null) {
            return taskName;
        }
        int cnt = 0;
        for (int i = 0; i < preplanName.length(); i++) {
            if (preplanName.charAt(i) == ',') {
                cnt++;
            }
        }
        if (cnt > 0)
            return taskName;
        else
            return preplanName;
    }

    public void setPreplanName(String preplanName) {
        this.preplanName = preplanName;
    }

    public LocalTime getExectime() {
        return exectime;
    }

    public void setExectime(LocalTime exectime) {
        this.exectime = exectime;
    }

    public boolean isbHaveDateLimite() {
        return bHaveDateLimite;
    }

    public void setbHaveDateLimite(boolean bHaveDateLimite) {
        this.bHaveDateLimite = bHaveDateLimite;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public boolean isbHaveWeekLimite() {
        return bHaveWeekLimite;
    }

    public void setbHaveWeekLimite(boolean bHaveWeekLimite) {
        this.bHaveWeekLimite = bHaveWeekLimite;
    }

    public int getSpecifiedWeek() {
        return specifiedWeek;
    }

    public void setSpecifiedWeek(int specifiedWeek) {
        this.specifiedWeek = specifiedWeek;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // taskName and endTime are left out.
        return "Schedule{" +
                "content='" + content + '\'' +
                ", preplanName='" + preplanName + '\'' +
                ", exectime=" + exectime +
                ", bHaveDateLimite=" + bHaveDateLimite +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", bHaveWeekLimite=" + bHaveWeekLimite +
                ", specifiedWeek=" + specifiedWeek +
                '}';
    }
}
