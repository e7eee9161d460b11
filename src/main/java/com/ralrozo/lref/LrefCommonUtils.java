/*
 * Builds the shared pieces of the add-on's HTTP responses: JSON objects for the bundle, provider
 * and container, the lref config holding the app version and Sentry settings, response headers,
 * and the full HTML page a view endpoint serves. getLref creates the base object, and the add and
 * set methods then extend it in place under fixed keys. getViewEndpointDefaultOutput writes the
 * page head through the append helpers in a fixed order of stylesheets and scripts. It embeds the
 * lref object as a JavaScript string through prepareToInjectIntoJSONParse and loads the app script
 * after the root div.
 */
package com.ralrozo.lref;

import com.ralrozo.lref.resources.LocalRes;
import com.ralrozo.lref.resources.RemoteScript;
import com.ralrozo.lref.resources.RemoteStylesheet;
import com.ralrozo.lref.resources.ResUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Final, with a private constructor, so only its static members are used.
 */
public final class LrefCommonUtils {
    public static final String UTF_8 = "UTF-8";
    /**
     * Resolved once; UTF-8 support is guaranteed by the Java platform, so forName cannot fail
     * here.
     */
    public static final Charset UTF8 = Charset.forName(UTF_8);

    public static final String LREF_HOST = "lref.example";

    private static final String HEADER_P3P_NAME = "P3P";
    /**
     * Sent unchanged by addP3PHeader.
     */
    private static final String HEADER_P3P_VALUE = "CP=\"CURa ADMa DEVa CONo HISa OUR IND DSP ALL COR\"";

    public static final String STATE_ORIGINAL_URL_PARAM = "u";
    public static final String STATE_DIALOG_PARAM = "d";
    /**
     * Each ATTR_ key is snake_case while its unprefixed twin is camelCase, for example
     * refresh_token against refreshToken. The two spellings are separate keys, so reading with the
     * wrong one finds nothing.
     */
    public static final String ATTR_OAUTH2 = "oauth2";
    public static final String OAUTH2 = "oauth2";
    public static final String ATTR_TOKEN = "token";
    public static final String TOKEN = "token";
    public static final String ATTR_REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String ATTR_EXPIRES_IN = "expires_in";
    public static final String EXPIRES_IN = "expiresIn";
    public static final String ATTR_DIALOG = "dialog";
    public static final String ATTR_ERROR = "error";
    public static final String ATTR_SCOPE = "scope";
    public static final String SCOPE = "scope";
    public static final String ATTR_ORIGINAL_URL = "original_url";
    public static final String ORIGINAL_URL = "originalUrl";
    public static final String ATTR_AUTH_PROVIDER_ID = "auth_provider_id";
    public static final String ATTR_MESSAGE = "message";

    public static final String BUNDLE = "bundle";
    public static final String PROVIDER = "provider";

    /**
     * Some PARAM_ names share their string with an ATTR_ name, for example auth_provider_id and
     * original_url, so a request parameter and an attribute can carry the same key.
     */
    public static final String PARAM_BUNDLE_ID = "bundle_id";
    public static final String PARAM_AUTH_PROVIDER_ID = "auth_provider_id";
    public static final String PARAM_ORIGINAL_URL = "original_url";
    public static final String PARAM_SCOPE = "scope";
    public static final String PARAM_REFRESH_TOKEN = "refresh_token";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_DIALOG = "dialog";
    public static final String PARAM_STATE = "state";

    public static final String PATH_PROVIDER_ID = "provider_id";

    /**
     * Keys written by setContainerInfo.
     */
    public static final String ATTR_CONTAINER = "container";
    public static final String ATTR_CONTAINER_NAME = "name";
    public static final String ATTR_CONTAINER_VERSION = "version";

    private LrefCommonUtils() {
    }

    /**
     * JSONObject.put replaces any existing "bundle" entry, so a second call overwrites the first
     * rather than merging. The result is bundle: {key, id, name}.
     */
    public static void addBundleObj(@Nonnull final JSONObject lrefObj, @Nonnull final String bundleKey,
                                    @Nonnull final String bundleId, @Nonnull final String bundleName) {
        final JSONObject bundleObj = new JSONObject();
        bundleObj.put("key", bundleKey);
        bundleObj.put("id", bundleId);
        bundleObj.put("name", bundleName);
        lrefObj.put(BUNDLE, bundleObj);
    }

    /**
     * Writes provider: {id, presentableId}, replacing any earlier "provider" entry in the same way
     * as addBundleObj.
     */
    public static void addProviderObj(@Nonnull final JSONObject lrefObj, @Nonnull final String id,
            @Nonnull final String presentableId) {
        final JSONObject providerObj = new JSONObject();
        providerObj.put("id", id);
        providerObj.put("presentableId", presentableId);
        lrefObj.put(PROVIDER, providerObj);
    }

    /**
     * setHeader replaces any P3P value already set on the response instead of adding a second
     * header.
     */
    public static void addP3PHeader(@Nonnull final HttpServletResponse response) {
        response.setHeader(HEADER_P3P_NAME, HEADER_P3P_VALUE);
    }

    /**
     * Result shape: {"appVersion": v, "sentry": {"enabled": b, "dsn": d}}. The DSN is written even
     * when enabled is false, and Commons.getLrefObj passes enabled as the inverse of isDevMode.
     */
    @Nonnull
    public static JSONObject getLref(@Nonnull final String appVersion, final boolean sentryEnabled,
            @Nonnull final String sentryDsn) {
        final JSONObject lrefObj = new JSONObject();
        lrefObj.put("appVersion", appVersion);

        final JSONObject sentryObj = new JSONObject();
        sentryObj.put("enabled", sentryEnabled);
        sentryObj.put("dsn", sentryDsn);
        lrefObj.put("sentry", sentryObj);

        return lrefObj;
    }

    /**
     * A malformed escape such as "%2" and the never expected missing encoding are caught here
     * instead of "throws" and return special null value.
     */
    @Nullable
    public static String urlDecode(@Nonnull final String str) {
        // URLDecoder also turns '+' into a space, so "a%20b+c" decodes to "a b c".
        try {
            return URLDecoder.decode(str, UTF_8);
        } catch (final UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Redirect User Agent to this URL in order to get Azure Admin Consent.
     */
    @Nonnull
    public static String getMicrosoftAdminConsentUrl(@Nonnull final String originalUrl,
            @Nonnull final String apiKey, @Nonnull final String baseUrl) {
        final String redirectUri = baseUrl + "/azure-admin-consent-callback";
        // originalUrl travels in the state parameter. It and the redirect URI are form-encoded so
        // their '&', '?' and '/' cannot split the query, while apiKey is appended unencoded.
        return "https://login.microsoftonline.com/common/adminconsent?client_id=" + apiKey
                + "&state=" + URLEncoder.encode(originalUrl, UTF8)
                + "&redirect_uri=" + URLEncoder.encode(redirectUri, UTF8);
    }

    /**
     * Writes container: {name, version}, replacing any earlier "container" entry.
     */
    public static void setContainerInfo(@Nonnull final JSONObject lrefObj, @Nonnull final String containerName,
            @Nonnull final String containerVersion) {
        final JSONObject containerObj = new JSONObject();
        containerObj.put(ATTR_CONTAINER_NAME, containerName);
        containerObj.put(ATTR_CONTAINER_VERSION, containerVersion);
        lrefObj.put(ATTR_CONTAINER, containerObj);
    }

    /**
     * The literal is the receiver of equals, so a null providerId simply gives false. Only
     * provider "box" combined with one of the three listed views turns the preview on.
     */
    private static boolean includeBoxContentPreview(
            @Nonnull final String viewId,
            @Nullable final String providerId) {
        return "box".equals(providerId)
                && (viewId.equals("conf_ref_preview_macro")
                || viewId.equals("jira_ref_preview_gadget")
                || viewId.equals("dialog"));
    }

    /**
     * Scripts without async or defer run in document order, so jQuery is written before the AUI
     * and preview scripts that follow it. The inline script that sets window.lref sits in the
     * head, so it runs before the app script at the end of the body reads it.
     */
    @Nonnull
    public static String getViewEndpointDefaultOutput(
            @Nonnull final String viewId,
            @Nullable final String providerId,
            @Nonnull final String atlassianConnectJsUrl,
            @Nullable final String allJsIntegrityHash,
            @Nonnull final String staticUrl,
            @Nonnull final String vendorsJsUrl,
            @Nullable final String localFlagsUrl,
            @Nonnull final String appJsUrl,
            @Nonnull final String allCssUrl,
            @Nonnull final JSONObject lref,
            @Nullable final String scriptNonce) {
        final StringBuilder responseBuilder = new StringBuilder();
        responseBuilder.append("<!doctype html>\n")
                .append("<html lang=\"en\">\n")
                .append("<head>\n")
                .append("    <meta charset=\"utf-8\">\n");

        // The connect script is the only one given data-options, plus the optional integrity hash.
        appendJsFile(responseBuilder, atlassianConnectJsUrl, "resize:false", allJsIntegrityHash);
        appendResCssFile(responseBuilder, staticUrl, ResUtils.AUI_PROTOTYPING_CSS);

        // The nonce test picks the preview variant. The same test at the matching JS step keeps
        // the CSS and JS variants paired, for example both NO_MJS when scriptNonce is null.
        if (includeBoxContentPreview(viewId, providerId)) {
            if (scriptNonce == null) {
                appendResCssFile(responseBuilder, staticUrl, ResUtils.BOX_CONTENT_PREVIEW_NO_MJS_CSS);
            } else {
                appendResCssFile(responseBuilder, staticUrl, ResUtils.BOX_CONTENT_PREVIEW_CSS);
            }
        }

        appendResJsFile(responseBuilder, staticUrl, ResUtils.JQUERY_MIN_JS);
        appendResJsFile(responseBuilder, staticUrl, ResUtils.AUI_PROTOTYPING_JS);

        if (includeBoxContentPreview(viewId, providerId)) {
            if (scriptNonce == null) {
                appendResJsFile(responseBuilder, staticUrl, ResUtils.BOX_CONTENT_PREVIEW_NO_MJS_JS);
            } else {
                appendResJsFile(responseBuilder, staticUrl, ResUtils.BOX_CONTENT_PREVIEW_JS);
            }
        }

        // The app stylesheet comes after the library stylesheets, so its rules win over theirs at
        // equal specificity.
        appendCssFile(responseBuilder, allCssUrl);

        appendJsFile(responseBuilder, vendorsJsUrl);
        // An optional flags script, loaded after the vendors bundle and before the inline config.
        if (localFlagsUrl != null) {
            appendJsFile(responseBuilder, localFlagsUrl);
        }

        // Only this inline script gets the nonce; appendJsFile never writes a nonce attribute on
        // external script tags.
        if (scriptNonce != null) {
            responseBuilder.append("    <script type=\"application/javascript\" nonce=\"")
                    .append(scriptNonce)
                    .append("\">\n");
        } else {
            responseBuilder.append("    <script type=\"application/javascript\">\n");
        }
        // The JSON text goes inside a single-quoted JS literal and is parsed at runtime. For
        // example, {"a":"it's"} is emitted as '{"a":"it\'s"}', which JSON.parse reads back as the
        // original object.
        responseBuilder.append("        (function (window) {\n")
                .append("            window.lref = JSON.parse('")
                .append(prepareToInjectIntoJSONParse(lref))
                .append("');\n")
                .append("        })(window);\n")
                .append("    </script>\n")
                .append("</head>\n")
                .append("<body>\n")
                .append("<div id=\"root\"></div>\n")
                .append("<script src=\"")
                .append(appJsUrl)
                .append("\"></script>\n")
                .append("</body>\n")
                .append("</html>\n");
        return responseBuilder.toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped; the reverse order would double the
     * backslash just added before each quote. A JSON escape such as \n becomes \\n in the source,
     * the literal yields \n, and JSON.parse turns that into a newline.
     */
    @Nonnull
    public static String prepareToInjectIntoJSONParse(@Nonnull final JSONObject jsonObject) {
        // Escapes the JSON text for a single-quoted JavaScript string literal.
        return jsonObject.toString(0).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Joins staticUrl and the relative path with '/', so staticUrl is expected without a trailing
     * slash.
     */
    public static void appendResJsFile(@Nonnull final StringBuilder stringBuilder,
                                       @Nonnull final String staticUrl, @Nonnull final LocalRes resFile) {
        appendJsFile(stringBuilder, staticUrl + "/" + resFile.getRelativePath());
    }

    /**
     * A plain script tag with neither data-options nor an integrity check.
     */
    public static void appendJsFile(@Nonnull final StringBuilder stringBuilder, @Nonnull final String url) {
        appendJsFile(stringBuilder, url, null, null);
    }

    /**
     * Remote scripts get the integrity check; remote stylesheets below get only their URL.
     */
    private static void appendRemoteScript(@Nonnull final StringBuilder responseBuilder,
                                           @Nonnull final RemoteScript remoteScript) {
        appendJsFile(responseBuilder, remoteScript.getUrl(), null, remoteScript.getSha384IntegrityHash());
    }

    /**
     * Callers pass the hash without its "sha384-" prefix, since the prefix is added here.
     * crossorigin="anonymous" goes with it because browsers verify integrity on cross-origin
     * scripts only when they are fetched with CORS.
     */
    private static void appendJsFile(@Nonnull final StringBuilder responseBuilder, @Nonnull final String url,
                                     @Nullable final String dataOptions, @Nullable final String sha384IntegrityHash) {
        responseBuilder.append("    <script src=\"").append(url).append("\"");
        if (dataOptions != null) {
            responseBuilder.append(" data-options=\"").append(dataOptions).append("\"");
        }
        if (sha384IntegrityHash != null) {
            responseBuilder.append(" integrity=\"sha384-").append(sha384IntegrityHash).append("\"");
            responseBuilder.append(" crossorigin=\"anonymous\"");
        }
        responseBuilder.append("></script>\n");
    }

    /**
     * Same joining rule as appendResJsFile, so staticUrl should have no trailing slash.
     */
    public static void appendResCssFile(@Nonnull final StringBuilder stringBuilder,
                                        @Nonnull final String staticUrl, @Nonnull final LocalRes resFile) {
        appendCssFile(stringBuilder, staticUrl + "/" + resFile.getRelativePath());
    }

    private static void appendRemoteStylesheet(@Nonnull final StringBuilder responseBuilder,
                                               @Nonnull final RemoteStylesheet remoteStylesheet) {
        appendCssFile(responseBuilder, remoteStylesheet.getUrl());
    }

    /**
     * media="all" applies the stylesheet for every media type.
     */
    public static void appendCssFile(@Nonnull final StringBuilder stringBuilder,
            @Nonnull final String url) {
        stringBuilder.append("    <link rel=\"stylesheet\" href=\"").append(url).append("\" media=\"all\">\n");
    }

    /**
     * Replaces any Content-Type set earlier on the response.
     */
    public static void addContentTypeJsonUtf8Header(@Nonnull final HttpServletResponse resp) {
        resp.setHeader("Content-Type", "application/json;charset=UTF-8");
    }
}
