package com.norneVio.adapter;

/**
 * The Mintegral (Mobivista) platform of the ad framework; its agents log under its TAG.
 */
public class MobivistaAdapter {
    public static final String TAG = "MobivistaAdapter";
}
