/*
 * Stand-in for the Alipay SDK's PayTask: a payment service is not rebuilt here.
 * It answers unpaid (6001, cancelled) in the SDK's result form; only a test's own call to setPaid(true)
 * makes it answer paid (9000). Nothing in the app calls setPaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    /**
     * The activity is ignored here, unlike the SDK's PayTask, which uses it to show its payment
     * screens.
     */
    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
