/*
 * Holds one address record as plain fields: an id, a contact name and phone, a free-text address
 * line, and region parts kept in pairs. The pairs are provinceid with provincename, cityid with
 * cityname, and county with countyname. Every string starts null, and no setter checks or derives
 * anything. So the id and the name of a pair can disagree unless the caller sets both together.
 * isselect is a separate boolean that starts false.
 */
package com.renlelia.daikuanapp.Bean;

public class AddressBean {
    private String id;
    private String name;
    private String phone;
    private String address;
    private String provinceid;
    private String provincename;
    private String cityid;
    private String cityname;
    private String county;
    private String countyname;
    private boolean isselect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountyname() {
        return countyname;
    }

    public void setCountyname(String countyname) {
        this.countyname = countyname;
    }

    /**
     * Returns false until setIsselect(true) is called; nothing in this class ever resets it.
     */
    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
