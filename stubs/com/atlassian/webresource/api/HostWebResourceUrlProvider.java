// Stand-in for the host's own WebResourceUrlProvider: the host is not rebuilt, this gives its URLs.
package com.atlassian.webresource.api;

/**
 * Serves a plug-in module's static resources under the host's context path.
 */
public final class HostWebResourceUrlProvider implements WebResourceUrlProvider {
    private final String baseUrl;

    public HostWebResourceUrlProvider(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getStaticPluginResourceUrl(String moduleCompleteKey, String resourceName, UrlMode urlMode) {
        // urlMode is ignored here; in the Atlassian API, ABSOLUTE would add scheme and host.
        return baseUrl + "/download/resources/" + moduleCompleteKey + "/" + resourceName;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
}
