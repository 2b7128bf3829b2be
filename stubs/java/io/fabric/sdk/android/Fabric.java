/*
 * Stand-in for Fabric, the kit loader of Twitter's SDK, which no registry here serves: the
 * kits given here need no start-up.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
