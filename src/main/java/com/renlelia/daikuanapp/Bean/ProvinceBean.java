/*
 * Holds one province as region_id and name strings plus son, its list of CityBean entries; son is
 * null until setSon is called, so callers that walk it must check.
 */
package com.renlelia.daikuanapp.Bean;

import java.util.List;

public class ProvinceBean {
    private String region_id;
    private String name;
    private List<CityBean> son;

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

    public List<CityBean> getSon() {
        return son;
    }

    public void setSon(List<CityBean> son) {
        this.son = son;
    }
}
