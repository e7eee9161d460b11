// Stand-in for the Atlassian host's web resource URL API, which no reachable registry serves.
package com.atlassian.webresource.api;

public interface WebResourceUrlProvider {
    String getStaticPluginResourceUrl(String moduleCompleteKey, String resourceName, UrlMode urlMode);

    String getBaseUrl();
}
