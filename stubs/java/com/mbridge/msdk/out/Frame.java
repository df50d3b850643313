package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). Frames are never loaded here. */
public class Frame {
}
