/*
 * Chooses the float window's resource names and an activity flag from the sdk type. initStyle
 * copies one of three constant sets into the public static fields, which other code reads
 * afterwards. Until initStyle runs, the fields hold the office theme's values.
 */
package com.milero.sdk.config;

import com.milero.sdk.util.Utils;

/**
 * Float window styles picked by sdk type:
 * 3 uses the activity theme, 2 the normal theme, anything else the office theme.
 */
public class YPStyle {
    public static String FloatWindowNavigateColor = "ppa_dialog_bg_title";
    public static String FloatImage = "ppa_float";
    public static boolean ShowActivity = false;

    /**
     * Interface fields are implicitly static and final, so each theme is simply a named set of
     * constants.
     */
    interface OfficeTheme {
        String FloatWindowNavigateColor = "ppa_dialog_bg_title";
        String FloatImage = "ppa_float";
        boolean ShowActivity = false;
    }

    interface ActivityTheme {
        String FloatWindowNavigateColor = "ppa_dialog_bg_title_red";
        String FloatImage = "ppa_float_1";
        boolean ShowActivity = true;
    }
    interface NormalTheme {
        String FloatWindowNavigateColor = "ppa_dialog_bg_title";
        String FloatImage = "ppa_float2";
        boolean ShowActivity = false;
    }


    /**
     * Must run before the public fields are read if a non-office theme is wanted. getSdkType may
     * be called twice, once for each comparison.
     */
    public static void initStyle() {
        if (Utils.getSdkType() == 3) {
            FloatWindowNavigateColor = ActivityTheme.FloatWindowNavigateColor;
            FloatImage = ActivityTheme.FloatImage;
            ShowActivity = ActivityTheme.ShowActivity;
        } else if (Utils.getSdkType() == 2) {
            FloatWindowNavigateColor = NormalTheme.FloatWindowNavigateColor;
            FloatImage = NormalTheme.FloatImage;
            ShowActivity = NormalTheme.ShowActivity;
        } else {
            FloatWindowNavigateColor = OfficeTheme.FloatWindowNavigateColor;
            FloatImage = OfficeTheme.FloatImage;
            ShowActivity = OfficeTheme.ShowActivity;
        }
    }


}
