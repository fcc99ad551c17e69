/* Stand-in for Play services' advertising id: a random id kept for the process. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * The main thread is allowed here, while Play services throws there.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        Log.d("AdvertisingIdClient", "getAdvertisingIdInfo " + ID);
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return ID;
        }
    }
}
