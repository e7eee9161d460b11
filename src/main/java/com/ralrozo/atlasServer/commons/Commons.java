package com.ralrozo.atlasServer.commons;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.WebResourceUrlProvider;
import com.ralrozo.lref.LrefCommonUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Static helpers for plugin resource URLs, query parsing and the HTML placeholder element that the
 * front end initializes.
 */
public final class Commons {
    /**
     * "Context Path" for the DEV environment (used in Jira).
     * @see com.atlassian.webresource.api.WebResourceUrlProvider#getBaseUrl()
     */
    private static final String CP_DEV_JIRA = "/jiralref";

    /**
     * "Context Path" for the DEV environment (used in Wiki).
     * @see com.atlassian.webresource.api.WebResourceUrlProvider#getBaseUrl()
     */
    private static final String CP_DEV_CONFLUENCE = "/wikilref";

    /**
     * @see com.atlassian.webresource.api.WebResourceUrlProvider#getStaticPluginResourceUrl(String, String, UrlMode).
     */
    @Nonnull
    private static String resourcesUrl(String fileName, @Nonnull String resourcesKey) {
        // RELATIVE mode gives URLs without scheme and host, so they resolve against the page's own
        // origin.
        return getWebResourceUrlProvider().getStaticPluginResourceUrl(resourcesKey, fileName, UrlMode.RELATIVE);
    }

    @Nonnull
    private static String jsResourcesKey() {
        // The key is the add-on key, a colon and the module key, e.g.
        // com.ralrozo.lref.confluence-asana:js-resources.
        return AppParams.ADDON_KEY + ":js-resources";
    }

    @Nonnull
    public static String jsResourceUrl(String fileName) {
        return resourcesUrl(fileName, jsResourcesKey());
    }

    @Nonnull
    private static String libsResourcesKey() {
        return AppParams.ADDON_KEY + ":libs-resources";
    }

    @Nonnull
    public static String libsResourceUrl(String fileName) {
        return resourcesUrl(fileName, libsResourcesKey());
    }

    @Nonnull
    private static String imgResourcesKey() {
        return AppParams.ADDON_KEY + ":img-resources";
    }

    @Nonnull
    public static String imgResourceUrl(String fileName) {
        return resourcesUrl(fileName, imgResourcesKey());
    }

    /**
     * Returns the first parameter with exactly this name, URL-decoded. Returns null when there is
     * no query string, the name never appears or its value holds a malformed escape. An empty
     * value such as "x=" gives an empty string.
     */
    @Nullable
    public static String getQueryParam(@Nonnull final HttpServletRequest req, @Nonnull final String paramName) {
        final String queryString = req.getQueryString();
        if (queryString == null) {
            return null;
        }
        final String[] keyValues = queryString.split("&");
        for (final String keyValue : keyValues) {
            // Appending '=' keeps a name from matching a longer one, so "id" does not match
            // "idx=5".
            if (keyValue.startsWith(paramName + "=")) {
                final String value = keyValue.substring(paramName.length() + 1);
                // Decoding also turns '+' into a space, because URLDecoder follows form encoding.
                return LrefCommonUtils.urlDecode(value);
            }
        }
        return null;
    }

    /**
     * Dev mode is detected only by the base URL being exactly one of the two dev context paths.
     */
    public static boolean isDevMode() {
        final String baseUrl = getWebResourceUrlProvider().getBaseUrl();
        return CP_DEV_JIRA.equals(baseUrl) || CP_DEV_CONFLUENCE.equals(baseUrl);
    }

    @Nonnull
    public static JSONObject getLrefObj() {
        // Sentry reporting is enabled only outside dev mode.
        return LrefCommonUtils.getLref(AppParams.ADDON_VERSION, !isDevMode(), AppParams.SENTRY_DSN);
    }

    @Nonnull
    private static WebResourceUrlProvider getWebResourceUrlProvider()
    {
        return ComponentLocator.getComponent(WebResourceUrlProvider.class);
    }

    /**
     * Serializes the JSON object so it can be placed inside a double-quoted HTML attribute.
     */
    @Nonnull
    public static String dataContextAsHtmlAttributeValue(@Nonnull final JSONObject jsonObject) {
        // '&' must be replaced first, or the '&' in each '&quot;' would be escaped a second time.
        // Indent 0 gives compact output.
        return jsonObject.toString(0).replace("&", "&amp;").replace("\"", "&quot;").replace("\n", "");
    }

    /**
     * Builds an empty placeholder element tagged uninitialized_lref_module. The context, addonKey
     * and moduleKey are inserted as given, so context must already be attribute-escaped.
     */
    @Nonnull
    public static String injectionCode(@Nonnull final String addonKey, @Nonnull final String moduleKey,
            @Nonnull final String context, @Nonnull final String holderTag, @Nonnull final String[] holderClasses) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<").append(holderTag).append(" class=\"uninitialized_lref_module");
        for (final String holderClass : holderClasses) {
            stringBuilder.append(" ").append(holderClass);
        }
        stringBuilder.append("\" data-context=\"").append(context).append("\"")
                .append(" data-addon-key=\"").append(addonKey).append("\"")
                .append(" data-module-key=\"").append(moduleKey).append("\">")
                .append("</").append(holderTag).append(">");
        return stringBuilder.toString();
    }

    /**
     * Escapes the context JSON for the attribute before delegating, and always uses this add-on's
     * key.
     */
    @Nonnull
    public static String injectionCode(@Nonnull final String moduleKey, @Nonnull final JSONObject context,
            @Nonnull final String holderTag, @Nonnull final String[] holderClasses) {
        final String contextAsString = dataContextAsHtmlAttributeValue(context);
        return injectionCode(AppParams.ADDON_KEY, moduleKey, contextAsString, holderTag, holderClasses);
    }

    private Commons() {
    }
}
