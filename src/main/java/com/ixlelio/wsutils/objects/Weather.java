/*
 * Holds the temperature, description and location read by Gson; the string getters return "" in
 * place of null, and the temperature stays 0 when absent.
 */
package com.ixlelio.wsutils.objects;

/**
 * The weather at a location.
 */
public class Weather {

    private static final String TAG = Weather.class.getName();

    private double temperature = 0;
    private String description = "";
    private String icon = "";
    private String location = "";

    public double getTemperature() {
        return temperature;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getLocation() {
        return location == null ? "" : location;
    }
}
