/*
 * Describes an external stylesheet by its URL alone, with no hash.
 */
package com.ralrozo.lref.resources;

import javax.annotation.Nonnull;

/**
 * A stylesheet loaded from another origin.
 */
public interface RemoteStylesheet {
    @Nonnull
    String getUrl();
}
