package com.zaldetra.myit.typeface;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * This class provides the different possible Typeface to use in the application.
 *
 */
public class TypefaceProvider {

    /**
     * Each constant is both the asset path and the key that get() looks up.
     */
    public static final String TYPEFACE_ROBOTO_REGULAR = "font/Roboto-Regular.ttf";
    public static final String TYPEFACE_ROBOTO_MEDIUM = "font/Roboto-Medium.ttf";

    private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    public TypefaceProvider(Context context) {
        // Both fonts are loaded eagerly, so a missing asset fails here rather than at the first
        // get().
        loadRoboto(context);
    }

    /**
     * Return an instance of the {@link Typeface} for the provided type.
     *
     * @param type The type of Typeface we want (@see TypefaceProvider).
     * @return The Typeface we were looking for.
     */
    public Typeface get(String type) {
        // Returns null for any key other than the two constants above.
        return mTypefaces.get(type);
    }

    /**
     * Load the Roboto font.
     *
     * @param context The current application context.
     */
    private void loadRoboto(Context context) {
        mTypefaces.put(TYPEFACE_ROBOTO_REGULAR, Typeface.createFromAsset(
                                context.getAssets(), TYPEFACE_ROBOTO_REGULAR));
        mTypefaces.put(TYPEFACE_ROBOTO_MEDIUM, Typeface.createFromAsset(
                                context.getAssets(), TYPEFACE_ROBOTO_MEDIUM));
    }
}
