/*
 * Checks connectivity by handing the context to the notification module's isOnline.
 */
package com.jaltara.invitation;

import android.content.Context;

public class ContextCommons {
    private ContextCommons(){}

    public static boolean isOnline(Context context) {
        return com.synenix.notifications.ContextCommons.isOnline(context);
    }
}
