// Stand-in for the AdMixer SDK, which no reachable registry serves. It keeps the settings it is
// given; there is no ad server behind it.
package com.admixer.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdMixer {

    static final Map<String, String> adapters = new HashMap<>();
    static String mediaKey;
    static ArrayList<String> adUnits = new ArrayList<>();

    public static void registerAdapter(String name, String className) {
        adapters.put(name, className);
    }

    public static void init(Context context, String key, ArrayList<String> units) {
        mediaKey = key;
        adUnits = units;
    }
}
