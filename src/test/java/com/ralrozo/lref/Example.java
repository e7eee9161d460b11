/*
 * Runs the add-on's view path without a host. main registers the fake URL provider for args[0] and
 * wraps args[1] in a proxied request. It then reads view_id, provider_id and nonce, and fills the
 * lref JSON with bundle, provider and container entries. Finally it prints the headers the
 * response received, a blank line, the view page and the placeholder element. The tests reuse
 * host, request and response as their fakes, and host must run before any Commons URL call.
 */
package com.ralrozo.lref;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.webresource.api.HostWebResourceUrlProvider;
import com.atlassian.webresource.api.WebResourceUrlProvider;
import com.ralrozo.atlasServer.commons.AppParams;
import com.ralrozo.atlasServer.commons.Commons;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Does the host's part, then renders a view as the add-on's view servlet would.
 * Arguments: the host's base URL (context path) and the request's query string.
 */
public final class Example {
    public static void main(final String[] args) {
        host(args[0]);
        final HttpServletRequest req = request(args[1]);
        // LinkedHashMap keeps headers in the order they were set, so the printout follows call
        // order.
        final Map<String, String> headers = new LinkedHashMap<>();
        final HttpServletResponse resp = response(headers);

        // A missing parameter comes back null and is passed on as null.
        final String viewId = Commons.getQueryParam(req, "view_id");
        final String providerId = Commons.getQueryParam(req, "provider_id");
        final String nonce = Commons.getQueryParam(req, "nonce");

        final JSONObject lref = Commons.getLrefObj();
        // All three entries must be in place before the page is built, because the page embeds
        // lref as serialized at that moment.
        LrefCommonUtils.addBundleObj(lref, AppParams.ADDON_KEY, AppParams.BUNDLE_ID, AppParams.BUNDLE_NAME);
        LrefCommonUtils.addProviderObj(lref, AppParams.PROVIDER_ID, AppParams.PROVIDER_PRESENTABLE_ID);
        LrefCommonUtils.setContainerInfo(lref, "confluence", "9.2");

        LrefCommonUtils.addP3PHeader(resp);
        headers.forEach((name, value) -> System.out.println(name + ": " + value));
        System.out.println();
        // Both nulls drop tags: the integrity attribute and the extra script after vendors.js. The
        // static base is the libs "static" URL, so the shared files resolve under libs-resources.
        System.out.println(LrefCommonUtils.getViewEndpointDefaultOutput(viewId, providerId,
                Commons.libsResourceUrl("all.js"), null, Commons.libsResourceUrl("static"),
                Commons.jsResourceUrl("vendors.js"), null, Commons.jsResourceUrl("app.js"),
                Commons.jsResourceUrl("all.css"), lref, nonce));
        // The placeholder's data-context carries the same lref object that the page embeds.
        System.out.println(Commons.injectionCode(viewId, lref, "div", new String[] {"lref-view"}));
    }

    /** Does the host's part: registers its URL provider for the given base URL. */
    public static void host(final String baseUrl) {
        // Overwrites any earlier provider, since the registry holds one component per type.
        ComponentLocator.register(WebResourceUrlProvider.class, new HostWebResourceUrlProvider(baseUrl));
    }

    /** A request whose getQueryString() answers the given query string. */
    public static HttpServletRequest request(final String queryString) {
        // Every other method answers null, so other getters give null, and a method returning a
        // primitive would throw on unboxing.
        return (HttpServletRequest) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, methodArgs) -> "getQueryString".equals(method.getName()) ? queryString : null);
    }

    /** A response that keeps the headers set on it in the given map. */
    public static HttpServletResponse response(final Map<String, String> headers) {
        // Only setHeader is recorded, and a repeated name overwrites the earlier value. addHeader,
        // setContentType and all other calls are dropped.
        return (HttpServletResponse) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class},
                (proxy, method, methodArgs) -> "setHeader".equals(method.getName())
                        ? headers.put((String) methodArgs[0], (String) methodArgs[1]) : null);
    }
}
