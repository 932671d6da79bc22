/*
 * Stores the app's login state and account fields in one private preferences file named config,
 * with a getter and setter for each key. Every setter commits synchronously, so the value is
 * written before the call returns and is seen by the next read.
 */
package com.renlelia.daikuanapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static SharedPreferences sp(Context context) {
        // Looked up again on every call, so any Context of the app reaches the same file.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getLogin(Context context) {
        // Defaults when a key is absent: logged out, empty strings for user id, password and
        // phone, "0" for member, and true for state.
        return sp(context).getBoolean("login", false);
    }

    public static void setLogin(Context context, boolean login) {
        sp(context).edit().putBoolean("login", login).commit();
    }

    public static String getUserId(Context context) {
        return sp(context).getString("userid", "");
    }

    public static void setUserId(Context context, String userId) {
        sp(context).edit().putString("userid", userId).commit();
    }

    public static String getPassword(Context context) {
        return sp(context).getString("password", "");
    }

    public static void setPassword(Context context, String password) {
        sp(context).edit().putString("password", password).commit();
    }

    public static String getPhone(Context context) {
        return sp(context).getString("phone", "");
    }

    public static void setPhone(Context context, String phone) {
        sp(context).edit().putString("phone", phone).commit();
    }

    public static String getMember(Context context) {
        return sp(context).getString("member", "0");
    }

    public static void setMember(Context context, String member) {
        sp(context).edit().putString("member", member).commit();
    }

    public static boolean getState(Context context) {
        return sp(context).getBoolean("state", true);
    }

    public static void setState(Context context, boolean state) {
        sp(context).edit().putBoolean("state", state).commit();
    }
}
