package com.elvimex.mpi.elvimex.motionviews.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.aldario.a35logger.logging.A35Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts offered for text annotations: names mapped to TTF files in assets/fonts/. Typefaces
 * are loaded once and cached.
 */
public class FontProvider
{
    private static final String TAG = "ap_" + FontProvider.class.getSimpleName();

    private static final String FONTS_ASSET_FOLDER = "fonts/";
    private static final String DEFAULT_FONT_NAME = "DejaVu Sans";

    private final Resources mResources;
    private final Map<String, String> mFontFiles = new LinkedHashMap<>();
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public FontProvider(Resources resources)
    {
        mResources = resources;

        mFontFiles.put(DEFAULT_FONT_NAME, "DejaVuSans.ttf");
        mFontFiles.put("DejaVu Serif", "DejaVuSerif.ttf");
        mFontFiles.put("DejaVu Sans Mono", "DejaVuSansMono.ttf");
    }

    public String getDefaultFontName()
    {
        return DEFAULT_FONT_NAME;
    }

    /**
     * The font names in a fixed order, a new list on each call.
     */
    public List<String> getFontNames()
    {
        return new ArrayList<>(mFontFiles.keySet());
    }

    /**
     * The Typeface for a font name; Typeface.DEFAULT for a name that is unknown or whose file
     * cannot be loaded.
     */
    public Typeface getTypeface(String typefaceName)
    {
        if (typefaceName == null || !mFontFiles.containsKey(typefaceName))
        {
            return Typeface.DEFAULT;
        }

        Typeface typeface = mTypefaces.get(typefaceName);
        if (typeface == null)
        {
            try
            {
                typeface = Typeface.createFromAsset(mResources.getAssets(), FONTS_ASSET_FOLDER + mFontFiles.get(typefaceName));
            }
            catch (RuntimeException e)
            {
                A35Log.e(TAG, "Failed to load font " + typefaceName + ": " + e.getMessage());
                return Typeface.DEFAULT;
            }
            mTypefaces.put(typefaceName, typeface);
        }

        return typeface;
    }
}
