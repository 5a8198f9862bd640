// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshKernel): what a header may ask of the layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {

    RefreshLayout getRefreshLayout();

    /** Fills the area the header or footer uncovers with the given colour (0 = none). */
    RefreshKernel requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor);
}
