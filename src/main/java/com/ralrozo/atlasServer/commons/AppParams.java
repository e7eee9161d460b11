/*
 * Holds the add-on's fixed identity values as string constants: its version, key, bundle and
 * provider ids, display name, and the error-reporting DSN that Commons passes into the lref
 * object.
 */
package com.ralrozo.atlasServer.commons;

public final class AppParams {
    public static final String ADDON_VERSION = "175";
    public static final String ADDON_KEY = "com.ralrozo.lref.confluence-asana";
    public static final String BUNDLE_ID = "asana-confluence";
    public static final String BUNDLE_NAME = "Asana for Confluence";
    public static final String PROVIDER_ID = "asana";
    public static final String PROVIDER_PRESENTABLE_ID = "asana";
    public static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.example/SENTRY_PROJECT_ID";

    private AppParams() {
    }
}
