// Stand-in for the AdMixer SDK, which no reachable registry serves. There is no ad server behind
// it, so its settings go nowhere.
package com.admixer.ads;

import android.content.Context;

import java.util.ArrayList;

public class AdMixer {

    public static void registerAdapter(String name, String className) {
    }

    public static void init(Context context, String mediaKey, ArrayList<String> adUnits) {
    }
}
