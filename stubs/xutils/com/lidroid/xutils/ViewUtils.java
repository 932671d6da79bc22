/*
 * Stand-in for xUtils 2's ViewUtils (no registry serves xUtils): only inject(Object, View).
 * The real one fills the holder's @ViewInject fields; the app's holders carry no such annotation and find
 * their views themselves, so there is nothing to bind.
 */
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {

    /**
     * The body is empty, so nothing is bound, unlike xUtils, which also wires annotated event
     * handlers.
     */
    public static void inject(Object handler, View view) {
    }
}
