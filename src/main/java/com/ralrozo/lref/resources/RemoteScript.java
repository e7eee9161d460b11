/*
 * Describes an external script by its URL and an optional SHA-384 hash, which may be null.
 */
package com.ralrozo.lref.resources;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A script loaded from another origin; the hash, when given, becomes its integrity check.
 */
public interface RemoteScript {
    @Nonnull
    String getUrl();

    @Nullable
    String getSha384IntegrityHash();
}
