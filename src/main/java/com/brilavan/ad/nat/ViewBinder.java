/*
 * Records which view ids inside a root view hold each part of a native ad, collected by a fluent
 * Builder under fixed keys. build copies the map, so later Builder calls do not change a
 * ViewBinder already built.
 */
package com.brilavan.ad.nat;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Which child of a shown ad view holds which part of the ad (title, desc, icon, media, ad flag,
 * call to action), by view id.
 */
public class ViewBinder {
    private final View rootView;
    private final Map<String, Integer> ids;

    private ViewBinder(Builder builder) {
        rootView = builder.rootView;
        ids = new HashMap<>(builder.ids);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public String toString() {
        // Shows only the id map, which is what NativeData's binder form of registerView logs.
        return "ViewBinder" + ids;
    }

    public static class Builder {
        private final View rootView;
        /**
         * Setting the same part twice keeps the last id given.
         */
        private final Map<String, Integer> ids = new HashMap<>();

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public Builder titleId(int id) {
            ids.put("title", id);
            return this;
        }

        public Builder descId(int id) {
            ids.put("desc", id);
            return this;
        }

        public Builder iconImageId(int id) {
            ids.put("icon", id);
            return this;
        }

        public Builder mediaViewId(int id) {
            ids.put("media", id);
            return this;
        }

        public Builder adFlagViewId(int id) {
            ids.put("adFlag", id);
            return this;
        }

        public Builder callToActionId(int id) {
            ids.put("callToAction", id);
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
