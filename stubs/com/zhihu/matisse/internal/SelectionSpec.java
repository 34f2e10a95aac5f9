/*
 * Stand-in for Matisse (com.zhihu.matisse, not served here): the options of the running pick, set by
 * SelectionCreator and read by MatisseActivity.
 */
package com.zhihu.matisse.internal;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.Set;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypes = MimeType.ofImage();
    public boolean showSingleMediaType;
    public boolean countable;
    public int maxSelectable = 1;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine = new GlideEngine();
    public int themeId;

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    /** Back to the defaults, before a new pick is configured. */
    public void reset() {
        mimeTypes = MimeType.ofImage();
        showSingleMediaType = false;
        countable = false;
        maxSelectable = 1;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        thumbnailScale = 0.5f;
        imageEngine = new GlideEngine();
        // 0 keeps the screen's own theme here; Matisse instead defaults to a theme of its own.
        themeId = 0;
    }
}
