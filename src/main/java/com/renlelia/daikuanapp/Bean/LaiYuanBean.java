/*
 * Holds a phone and an addtime, both kept as strings exactly as set; any parsing of the time is
 * left to the caller.
 */
package com.renlelia.daikuanapp.Bean;

public class LaiYuanBean {
    private String phone;
    private String addtime;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
