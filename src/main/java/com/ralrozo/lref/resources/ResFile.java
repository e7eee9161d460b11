/*
 * Holds a relative resource path, returning it unchanged locally and under a static prefix for the
 * cloud.
 */
package com.ralrozo.lref.resources;

import javax.annotation.Nonnull;

public class ResFile implements LocalRes {

    @Nonnull
    private final String relativePath;

    public ResFile(@Nonnull String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    @Nonnull
    public String getRelativePath() {
        return relativePath;
    }

    @Nonnull
    @Override
    public String getCloudRelativePath() {
        // For example, img/a.png becomes static/img/a.png, since the path is appended unchanged.
        return "static/" + relativePath;
    }
}
