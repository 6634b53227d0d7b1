// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (a sign-in service, not rebuilt here).
// The app only calls sdkInitialize; this stand-in does nothing else.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
