/*
 * Glide app module that stops Glide from scanning the manifest for modules.
 */
package com.fendatra.main.util;

import com.bumptech.glide.module.AppGlideModule;

public class CMAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
