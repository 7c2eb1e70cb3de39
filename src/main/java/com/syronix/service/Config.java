package com.syronix.service;

/**
 * Settings of the app's services: the SOAP endpoint of the topic and message service.
 */
public class Config {

    private static Config instance;

    private final String webServiceUrl = "http://smartsync.transit-vendor.example/SmartSyncService.svc";

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public String getWebServiceUrl() {
        return webServiceUrl;
    }
}
