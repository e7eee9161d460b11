/**
 * Declares module org.json and exports package org.json to modules that depend on it.
 */
module org.json {
    exports org.json;
}
