// Stand-in for the Atlassian host's URL mode, which no reachable registry serves.
package com.atlassian.webresource.api;

/**
 * The Atlassian enum also has ABSOLUTE and AUTO.
 */
public enum UrlMode {
    /** URLs without scheme and host, starting at the context path. */
    RELATIVE
}
