/*
 * Holds a region_id and a name as strings; ProvinceBean keeps a list of these under son, forming a
 * two-level region tree.
 */
package com.renlelia.daikuanapp.Bean;

public class CityBean {
    private String region_id;
    private String name;

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
