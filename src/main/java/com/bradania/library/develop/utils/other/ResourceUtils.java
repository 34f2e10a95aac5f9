package com.bradania.library.develop.utils.other;

import com.bradania.library.develop.base.UtilsBase;

/**
 * Resource lookups in the application package.
 */
public class ResourceUtils extends UtilsBase {

    public static String getString(int resId) {
        // An unknown id throws Resources.NotFoundException.
        return getContext().getString(resId);
    }

    /** Layout id by name, 0 if there is none. */
    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    /** View id by name, 0 if there is none. */
    public static int getIdId(String name) {
        return getIdentifier(name, "id");
    }

    /** Drawable id by name, 0 if there is none. */
    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        // Searches only this app's package; 0 means not found and must be checked before the id is
        // used.
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
