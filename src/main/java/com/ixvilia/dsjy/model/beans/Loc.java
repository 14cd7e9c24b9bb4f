/*
 * Location holder with coordinates and place names, filled and read through plain getters and
 * setters. location is stored separately, not computed from city and district, so changing those
 * two leaves it as it was.
 */
package com.ixvilia.dsjy.model.beans;

/**
 * 定位信息
 */
public class Loc {

    /**
     * lat and lon are primitives, so an unset position reads as 0.0, 0.0 rather than null.
     */
    private double lat;

    private double lon;

    private String city;

    private String district;

    /**
     * 城市加区县
     */
    private String location;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
