/*
 * Holds a single name string, null until setName is called.
 */
package com.renlelia.daikuanapp.Bean;

public class RegionBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
