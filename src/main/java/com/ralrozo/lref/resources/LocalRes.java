/*
 * Exposes a bundled file's relative path and its cloud form, which ResFile prefixes with static/.
 */
package com.ralrozo.lref.resources;

import javax.annotation.Nonnull;

/**
 * A resource file shipped with the add-on, addressed by its path relative to the static resources.
 */
public interface LocalRes {
    @Nonnull
    String getRelativePath();

    @Nonnull
    String getCloudRelativePath();
}
