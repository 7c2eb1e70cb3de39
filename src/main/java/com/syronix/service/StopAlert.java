/*
 * Plain data holder for one stop alert: the client, route and stop it refers to, display text and
 * color, whether it repeats weekly and on which days, and a time of day as a double. It has no
 * logic of its own; each accessor only reads or writes its field.
 */
package com.syronix.service;

import java.util.List;

public class StopAlert {


    private boolean isSchedualAlert;
    /**
     * The setter stores the caller's list reference and the getter returns it, so changes made
     * through either side are seen by both. It is null until set.
     */
    private List<Integer> WeeklySchedualAlertDays;
    private String ClientID;
    private String RouteID;
    private String RouteStopID;
    private String currentMiliSec;
    private String RouteName;
    private String RouteTime;
    private String Color;
    private String StopName;
    /**
     * Stored as a double, not a long; whoever sets it fixes its unit and range.
     */
    private double fireatmilisecondofday;
    public double getFireatmilisecondofday() {
        return fireatmilisecondofday;
    }
    public void setFireatmilisecondofday(double fireatmilisecondofday) {
        this.fireatmilisecondofday = fireatmilisecondofday;
    }

    public boolean isSchedualAlert() {
        return isSchedualAlert;
    }
    public void setSchedualAlert(boolean schedualAlert) {
        isSchedualAlert = schedualAlert;
    }
    public List<Integer> getWeeklySchedualAlertDays() {
        return WeeklySchedualAlertDays;
    }
    public void setWeeklySchedualAlertDays(List<Integer> weeklySchedualAlertDays) {
        WeeklySchedualAlertDays = weeklySchedualAlertDays;
    }
    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }

    public String getRouteID() {
        return RouteID;
    }

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public String getRouteStopID() {
        return RouteStopID;
    }

    public void setRouteStopID(String routeStopID) {
        RouteStopID = routeStopID;
    }

    public String getCurrentMiliSec() {
        return currentMiliSec;
    }

    public void setCurrentMiliSec(String currentMiliSec) {
        this.currentMiliSec = currentMiliSec;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public String getRouteTime() {
        return RouteTime;
    }

    public void setRouteTime(String routeTime) {
        RouteTime = routeTime;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getStopName() {
        return StopName;
    }

    public void setStopName(String stopName) {
        StopName = stopName;
    }
}
