/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): what a refresh layout offers
 * to its listeners and header/footer creators.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Colour resources for the header and footer: background first, then the foreground. */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}
