// Stand-in for the Adlib ad mediation SDK, which no reachable registry serves. It serves no ad:
// it only hosts the registered sub-views in the screen's ad container and hands them the
// activity's lifecycle.
package com.mocoplex.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdlibManager {

    /** Sub-view classes by platform name, shared by every manager. */
    private static final Map<String, Class<? extends SubAdlibAdViewCore>> platforms = new LinkedHashMap<>();

    private final String key;
    private Activity activity;
    private final List<SubAdlibAdViewCore> views = new ArrayList<>();

    public AdlibManager(String key) {
        this.key = key;
    }

    public static void bindPlatform(String name, Class<? extends SubAdlibAdViewCore> subView) {
        platforms.put(name, subView);
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /** Creates each registered sub-view inside the container and lets it query. */
    public void setAdsContainer(int viewId) {
        ViewGroup container = (ViewGroup) activity.findViewById(viewId);
        for (Class<? extends SubAdlibAdViewCore> platform : platforms.values()) {
            SubAdlibAdViewCore view;
            try {
                view = platform.getConstructor(Context.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + platform.getName() + " for " + key, e);
            }
            container.addView(view);
            views.add(view);
            view.query();
        }
    }

    public void onResume(Activity activity) {
        for (SubAdlibAdViewCore view : views) {
            view.onResume();
        }
    }

    public void onPause(Activity activity) {
        for (SubAdlibAdViewCore view : views) {
            view.onPause();
        }
    }

    public void onDestroy(Activity activity) {
        for (SubAdlibAdViewCore view : views) {
            view.onDestroy();
        }
        views.clear();
    }
}
