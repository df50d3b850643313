/*
 * Maps XML resource names to integer IDs for Android resource lookups.
 */
package com.norneVio.Vigame;

public final class R$xml {
    private R$xml() {
    }

    public static final int baidu_filepaths = 2131820544;
    public static final int qq_file_path = 2131820550;

}
