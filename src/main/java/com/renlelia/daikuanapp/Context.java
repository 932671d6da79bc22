/*
 * Holds the hotline number as a mutable static string read app-wide; AboutUs displays it.
 */
package com.renlelia.daikuanapp;

public class Context {
    /**
     * 客服电话，"00000000000" 表示未设置
     */
    public static String PHONE = "4008001234";
}
