// Stand-in for the Matisse picker library (com.zhihu.matisse.internal.entity.SelectionSpec): the picker's settings;
// here only the image engine callers use.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.engine.ThumbnailImageEngine;

public final class SelectionSpec {

    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public ImageEngine imageEngine = new ThumbnailImageEngine();
    public int maxSelectable = 9;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
