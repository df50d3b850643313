package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). The stand-in's banner fills the layout the app gives it, whatever the size. */
public class BannerSize {

    public BannerSize(int type, int width, int height) {
    }
}
