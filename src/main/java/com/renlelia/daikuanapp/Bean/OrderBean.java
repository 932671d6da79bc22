/*
 * Holds one order as six strings: ordersn, goods_title, total, addtime, status and imgs. Nothing
 * is parsed here, so a total such as "12.50" stays text and must be converted before any
 * arithmetic or numeric comparison. status is kept as whatever text was set, with no check against
 * a fixed set of values, and every field is null until set.
 */
package com.renlelia.daikuanapp.Bean;

public class OrderBean {
    private String ordersn;
    private String goods_title;
    private String total;
    private String addtime;
    private String status;
    private String imgs;

    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
