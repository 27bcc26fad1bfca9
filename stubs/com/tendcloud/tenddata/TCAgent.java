package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's event call: no analytics service here, each event is logged.
 */
public class TCAgent {
    public static void onEvent(Context context, String eventId) {
        Log.d("TCAgent", "event " + eventId);
    }
}
