/*
 * Holds one agency's settings as a mutable bean and converts them to and from JSON with Gson.
 * toJson serializes the fields directly by reflection, so each field name, with its
 * capitalization, is a JSON key. fromJson parses into a temporary Agency and copies it onto this
 * instance through clonAgency, so callers keep their existing reference. Both conversions catch
 * every exception and only log it, so a failure shows up as an empty string or an unchanged
 * object, never as a thrown error.
 */
package com.syronix.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Agency {

    /**
     * ClientId and ApiKey have no initializer, so they are null until set. Gson skips null fields
     * by default, so toJson on a fresh Agency writes neither key.
     */
    private String ClientId;
    private String Name = "";
    private String HexColor = "";
    private String WebAddress = "";
    private String TwitterTag = "";
    /**
     * Defaults to 1, not 0. Gson builds Agency through its no-argument constructor, so JSON
     * without a ClientTypeId key still ends with 1 after fromJson.
     */
    private int ClientTypeId=1;
    private String Latitude = "";
    private String Longitude = "";
    private String MapZoomLevel = "";
    private String IsPasswordProtected = "";
    private String passwordValue ="";
    private String SessionDurationMinutes = "";
    private String DaysToKeepLoggedIn = "";
    private String PassengerCounterPassword = "";
    private String Token = "";
    private String QuickRideUrl = "";
    /**
     * toJson writes this value, but clonAgency does not copy it, so fromJson leaves this
     * instance's DistanceFromMe as it was.
     */
    private double DistanceFromMe = 0.0;
    private boolean HasPushNotifications;
    private String ApiKey;
    private boolean enterprise;
    private String MobileUrl = "";


    public String getMobileUrl() {
        return MobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.MobileUrl = mobileUrl;
    }

    /**
     * Overwrites every field of this instance except DistanceFromMe with the argument's values,
     * read through its getters. A null argument throws NullPointerException on the first getter
     * call, before any field changes.
     */
    public void clonAgency(Agency agency) {

        this.ClientId = agency.getClientId();
        this.Name = agency.getName();
        this.HexColor = agency.getHexColor();
        this.WebAddress = agency.getWebAddress();
        this.TwitterTag = agency.getTwitterTag();
        this.Latitude = agency.getLatitude();
        this.Longitude = agency.getLongitude();
        this.passwordValue=agency.getPasswordValue();
        this.MapZoomLevel = agency.getMapZoomLevel();
        this.IsPasswordProtected = agency.getIsPasswordProtected();
        this.SessionDurationMinutes = agency.getSessionDurationMinutes();
        this.DaysToKeepLoggedIn = agency.getDaysToKeepLoggedIn();
        this.PassengerCounterPassword = agency.getPassengerCounterPassword();
        this.Token = agency.getToken();
        QuickRideUrl = agency.getQuickRideUrl();
        HasPushNotifications = agency.isHasPushNotifications();
        ApiKey = agency.getApiKey();
        ClientTypeId = agency.getClientTypeId();
        enterprise = agency.isEnterprise();
        this.MobileUrl=agency.getMobileUrl();
    }

    /**
     * Returns an empty string if serialization throws, so callers cannot tell a failure from valid
     * output by exception.
     */
    public String toJson() {
        String jsonCurStr = "";
        try {

            Gson gson = new Gson();
            // Gson reads the declared fields directly, so renaming a field changes the JSON key
            // and breaks strings written earlier by fromJson.
            jsonCurStr = gson.toJson(this);
        } catch (Exception ex) {
            Log.i("Agency", "" + ex.toString());
        }

        return jsonCurStr;
    }

    public void fromJson(String jsonString) {

        try {
            Type topicType = new TypeToken<Agency>() {
            }.getType();
            Gson gson = new Gson();
            // For null or empty input Gson returns null. clonAgency then throws
            // NullPointerException, which the catch below logs, and every field stays unchanged; a
            // malformed string is handled the same way.
            Agency agency = gson.fromJson(jsonString, topicType);
            this.clonAgency(agency);
        } catch (Exception ex) {
            Log.i("TOPIC", "" + ex.toString());
        }
    }

    public String getQuickRideUrl() {
        return QuickRideUrl;
    }
    public void setQuickRideUrl(String quickRideUrl) {
        QuickRideUrl = quickRideUrl;
    }
    public String getPasswordValue() {
        return passwordValue;
    }
    public void setPasswordValue(String passwordValue) {
        this.passwordValue = passwordValue;
    }
    public boolean isEnterprise() {
        return enterprise;
    }

    public void setEnterprise(boolean enterprise) {
        this.enterprise = enterprise;
    }

    public boolean isHasPushNotifications() {
        return HasPushNotifications;
    }

    public void setHasPushNotifications(boolean hasPushNotifications) {
        HasPushNotifications = hasPushNotifications;
    }
    public int getClientTypeId() {
        return ClientTypeId;
    }

    public void setClientTypeId(int clientTypeId) {
        this.ClientTypeId = clientTypeId;
    }

    public String getApiKey(){
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        this.ApiKey = apiKey;
    }

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        this.ClientId = clientId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getHexColor() {
        return HexColor;
    }

    public void setHexColor(String hexColor) {
        this.HexColor = hexColor;
    }

    public String getWebAddress() {
        return WebAddress;
    }

    public void setWebAddress(String webAddress) {
        this.WebAddress = webAddress;
    }

    public String getTwitterTag() {
        return TwitterTag;
    }

    public void setTwitterTag(String twitterTag) {
        TwitterTag = twitterTag;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        this.Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        this.Longitude = longitude;
    }

    public String getMapZoomLevel() {
        return MapZoomLevel;
    }

    public void setMapZoomLevel(String mapZoomLevel) {
        MapZoomLevel = mapZoomLevel;
    }

    public String getIsPasswordProtected() {
        return IsPasswordProtected;
    }

    public void setIsPasswordProtected(String isPasswordProtected) {
        IsPasswordProtected = isPasswordProtected;
    }

    public String getSessionDurationMinutes() {
        return SessionDurationMinutes;
    }

    public void setSessionDurationMinutes(String sessionDurationMinutes) {
        SessionDurationMinutes = sessionDurationMinutes;
    }

    public String getDaysToKeepLoggedIn() {
        return DaysToKeepLoggedIn;
    }

    public void setDaysToKeepLoggedIn(String daysToKeepLoggedIn) {
        DaysToKeepLoggedIn = daysToKeepLoggedIn;
    }

    public String getPassengerCounterPassword() {
        return PassengerCounterPassword;
    }

    public void setPassengerCounterPassword(String passengerCounterPassword) {
        PassengerCounterPassword = passengerCounterPassword;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public double getDistanceFromMe() {
        return DistanceFromMe;
    }

    public void setDistanceFromMe(double distanceFromMe) {
        DistanceFromMe = distanceFromMe;
    }

}
