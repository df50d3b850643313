package com.brilavan.ad.nat;

import android.view.View;

/**
 * Which child of a shown ad view holds which part of the ad.
 */
public class ViewBinder {
    private final View rootView;
    private final int titleId;
    private final int descId;
    private final int iconImageId;
    private final int mediaViewId;
    private final int adFlagViewId;
    private final int callToActionId;

    private ViewBinder(Builder builder) {
        rootView = builder.rootView;
        titleId = builder.titleId;
        descId = builder.descId;
        iconImageId = builder.iconImageId;
        mediaViewId = builder.mediaViewId;
        adFlagViewId = builder.adFlagViewId;
        callToActionId = builder.callToActionId;
    }

    public View getRootView() {
        return rootView;
    }

    public static class Builder {
        private final View rootView;
        private int titleId;
        private int descId;
        private int iconImageId;
        private int mediaViewId;
        private int adFlagViewId;
        private int callToActionId;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder descId(int id) {
            descId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mediaViewId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder adFlagViewId(int id) {
            adFlagViewId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
