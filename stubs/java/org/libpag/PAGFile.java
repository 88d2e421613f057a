// Stand-in for libpag's PAGFile: only remembers the asset name (nothing is decoded).
package org.libpag;

import android.content.res.AssetManager;

public class PAGFile {
    private final String path;

    private PAGFile(String path) {
        this.path = path;
    }

    public static PAGFile Load(AssetManager manager, String path) {
        // Never null here; libpag's Load gives null for an asset it cannot load.
        return new PAGFile(path);
    }
}
