package com.milero.sdk.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks resource ids up by name in the app package at run time; 0 when there is none.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // Searches the context's own package and gives 0 when the name is absent, so the SDK's
        // resources must be in the app package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getAttr(Context context, String name) {
        return getIdentifier(context, name, "attr");
    }

    /**
     * The index of a styleable attribute, e.g. "TextViewWithLine_text", read from the app's
     * R.styleable, since getIdentifier cannot give it.
     */
    public static int getStyleable(Context context, String name) {
        try {
            // Nested R class of the app package. Any failure, such as no class or no field, gives
            // 0.
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            // The styleable index is a static field, hence the null instance.
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
