/*
 * Checks Commons against the fake host: resource URLs built from the registered base URL and a
 * module kind, query parameter lookup, the lref JSON object's version and sentry settings, and the
 * placeholder markup. Tests that need URLs call host first because the provider it registers is
 * static and shared, so the last call decides the base URL.
 */
package com.ralrozo.atlasServer.commons;

import static com.ralrozo.lref.Example.host;
import static com.ralrozo.lref.Example.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CommonsTest {
    @Test
    void resourceUrlsUseTheModuleKeyOfEachKind() {
        host("/confluence");
        // The prefix follows the fake provider: base URL, then /download/resources/, then the
        // add-on key, a colon and the module kind.
        final String prefix = "/confluence/download/resources/" + AppParams.ADDON_KEY;
        assertEquals(prefix + ":js-resources/a.js", Commons.jsResourceUrl("a.js"));
        assertEquals(prefix + ":libs-resources/b.js", Commons.libsResourceUrl("b.js"));
        assertEquals(prefix + ":img-resources/c.png", Commons.imgResourceUrl("c.png"));
    }

    @Test
    void queryParamIsTheFirstExactMatchDecoded() {
        // id=a+b%26c decodes to "a b&c", with plus as space and %26 as ampersand. idx does not
        // count as id, and the second id is ignored.
        final String query = "idx=5&id=a+b%26c&id=second&x=";
        assertEquals("a b&c", Commons.getQueryParam(request(query), "id"));
        // "x=" yields an empty string, while an absent key, a query with only idx, or a null query
        // string all yield null.
        assertEquals("", Commons.getQueryParam(request(query), "x"));
        assertNull(Commons.getQueryParam(request(query), "y"));
        assertNull(Commons.getQueryParam(request("idx=5"), "id"));
        assertNull(Commons.getQueryParam(request(null), "id"));
    }

    @Test
    void sentryIsDisabledOnlyOnTheDevContextPaths() {
        // Only /jiralref and /wikilref end with lref and expect sentry disabled. Their
        // trailing-slash forms and /confluence expect it enabled.
        final String[] baseUrls = {"/jiralref", "/jiralref/", "/wikilref", "/wikilref/", "/confluence"};
        for (final String baseUrl : baseUrls) {
            host(baseUrl);
            final JSONObject lref = Commons.getLrefObj();
            assertEquals(AppParams.ADDON_VERSION, lref.getString("appVersion"));
            assertEquals(AppParams.SENTRY_DSN, lref.getJSONObject("sentry").getString("dsn"));
            assertEquals(!baseUrl.endsWith("lref"), lref.getJSONObject("sentry").getBoolean("enabled"), baseUrl);
        }
    }

    @Test
    void placeholderEscapesTheContextAndCarriesTheKeys() {
        // Extra classes follow uninitialized_lref_module, separated by spaces, and the context
        // string is placed as given.
        assertEquals("<span class=\"uninitialized_lref_module a b\" data-context=\"ctx\" data-addon-key=\"k\""
                + " data-module-key=\"m\"></span>",
                Commons.injectionCode("k", "m", "ctx", "span", new String[] {"a", "b"}));
        // The four-argument form uses AppParams.ADDON_KEY and serializes the JSON. Its quotes
        // become &quot; and & becomes &amp;, while the JSON backslash before the inner quote
        // stays.
        assertEquals("<div class=\"uninitialized_lref_module\" data-context=\"{&quot;q&quot;:&quot;a&amp;\\&quot;"
                + "&quot;}\" data-addon-key=\"" + AppParams.ADDON_KEY + "\" data-module-key=\"m\"></div>",
                Commons.injectionCode("m", new JSONObject().put("q", "a&\""), "div", new String[0]));
    }
}
