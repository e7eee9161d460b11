/*
 * Pins LrefCommonUtils output: the lref JSON entries, the exact view page, which optional tags
 * appear, the JSON.parse escaping, response headers and the admin consent URL. It also checks
 * ResFile's cloud path and the org.json module's exports. The page helper fixes every argument
 * except the five that decide which tags appear, so tests vary only those.
 */
package com.ralrozo.lref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrozo.lref.resources.ResFile;

import java.lang.module.ModuleDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LrefCommonUtilsTest {
    /**
     * The arguments run in this order: common script c.js, its hash, static base /s, vendors v.js,
     * the extra script, app.js, all.css, a one-key lref object, and the nonce.
     */
    private static String page(final String viewId, final String providerId, final String hash,
            final String flags, final String nonce) {
        return LrefCommonUtils.getViewEndpointDefaultOutput(viewId, providerId, "c.js", hash, "/s", "v.js", flags,
                "app.js", "all.css", new JSONObject().put("k", 1), nonce);
    }

    @Test
    void bundleProviderAndContainerEntries() {
        final JSONObject lref = new JSONObject();
        LrefCommonUtils.addBundleObj(lref, "key", "id", "name");
        LrefCommonUtils.addProviderObj(lref, "pid", "presentable");
        LrefCommonUtils.setContainerInfo(lref, "confluence", "9");
        // similar compares content regardless of key order. The quoted '9' checks that the version
        // is stored as a string.
        assertTrue(new JSONObject("{bundle:{key:key,id:id,name:name},provider:{id:pid,presentableId:presentable},"
                + "container:{name:confluence,version:'9'}}").similar(lref), lref::toString);
    }

    @Test
    void viewPageKeepsItsOrder() {
        // The order is fixed: common script, AUI css, box preview css, jQuery, AUI js, box preview
        // js, app css, vendors, the extra script, then the inline lref script. app.js comes after
        // the root div.
        assertEquals("<!doctype html>\n<html lang=\"en\">\n<head>\n    <meta charset=\"utf-8\">\n"
                + "    <script src=\"c.js\" data-options=\"resize:false\" integrity=\"sha384-h\""
                + " crossorigin=\"anonymous\"></script>\n"
                + "    <link rel=\"stylesheet\" href=\"/s/css/aui-prototyping.css\" media=\"all\">\n"
                + "    <link rel=\"stylesheet\" href=\"/s/css/box-content-preview.css\" media=\"all\">\n"
                + "    <script src=\"/s/js/jquery.min.js\"></script>\n"
                + "    <script src=\"/s/js/aui-prototyping.js\"></script>\n"
                + "    <script src=\"/s/js/box-content-preview.js\"></script>\n"
                + "    <link rel=\"stylesheet\" href=\"all.css\" media=\"all\">\n"
                + "    <script src=\"v.js\"></script>\n"
                + "    <script src=\"f.js\"></script>\n"
                + "    <script type=\"application/javascript\" nonce=\"n\">\n"
                + "        (function (window) {\n"
                + "            window.lref = JSON.parse('{\"k\":1}');\n"
                + "        })(window);\n    </script>\n</head>\n<body>\n<div id=\"root\"></div>\n"
                + "<script src=\"app.js\"></script>\n</body>\n</html>\n",
                page("dialog", "box", "h", "f.js", "n"));
    }

    @Test
    void viewPageOptionalParts() {
        // With provider dropbox and null hash, extra script and nonce, no integrity or nonce
        // attribute, box preview file or literal null may appear.
        final String plain = page("dialog", "dropbox", null, null, null);
        assertTrue(plain.contains("<script src=\"c.js\" data-options=\"resize:false\"></script>"));
        assertTrue(plain.contains("<script type=\"application/javascript\">"));
        assertFalse(plain.contains("box-content-preview") || plain.contains("nonce") || plain.contains("null"));
        // Box preview needs provider box and a matching view. A null provider or the view "other"
        // drops it.
        assertFalse(page("dialog", null, null, null, null).contains("box-content-preview"));
        assertFalse(page("other", "box", null, null, null).contains("box-content-preview"));
        // These two views link the no-mjs css and js.
        for (final String viewId : new String[] {"conf_ref_preview_macro", "jira_ref_preview_gadget"}) {
            final String box = page(viewId, "box", null, null, null);
            assertTrue(box.contains("/s/css/box-content-preview-no-mjs.css"), viewId);
            assertTrue(box.contains("/s/js/box-content-preview-no-mjs.js"), viewId);
        }
    }

    @Test
    void injectIntoJSONParseDoublesBackslashesBeforeQuotes() {
        // The value it's \ serializes to it's \\ in JSON. For a single-quoted JavaScript literal,
        // the apostrophe becomes \' and each backslash is doubled to four, so JSON.parse reads
        // it's \\ again.
        assertEquals("{\"a\":\"it\\'s \\\\\\\\\"}",
                LrefCommonUtils.prepareToInjectIntoJSONParse(new JSONObject().put("a", "it's \\")));
    }

    @Test
    void responseHeaders() {
        // Two fake responses write into one map, which is compared by content, so a HashMap
        // suffices.
        final Map<String, String> headers = new HashMap<>();
        LrefCommonUtils.addP3PHeader(Example.response(headers));
        LrefCommonUtils.addContentTypeJsonUtf8Header(Example.response(headers));
        // The fake records only setHeader, so this also proves Content-Type is set through
        // setHeader.
        assertEquals(Map.of("P3P", "CP=\"CURa ADMa DEVa CONo HISa OUR IND DSP ALL COR\"",
                "Content-Type", "application/json;charset=UTF-8"), headers);
    }

    @Test
    void microsoftAdminConsentUrl() {
        // state is the original path fully encoded: / as %2F, ? as %3F, = as %3D and & as %26.
        // redirect_uri is the base URL plus /azure-admin-consent-callback, encoded the same way.
        assertEquals("https://login.microsoftonline.com/common/adminconsent?client_id=key"
                + "&state=%2Forig%3Fa%3D1%26b%3D2"
                + "&redirect_uri=https%3A%2F%2Fb%2Fazure-admin-consent-callback",
                LrefCommonUtils.getMicrosoftAdminConsentUrl("/orig?a=1&b=2", "key", "https://b"));
    }

    @Test
    void cloudPathIsUnderStatic() {
        assertEquals("static/img/a.png", new ResFile("img/a.png").getCloudRelativePath());
    }

    @Test
    void moduleOrgJsonExportsOnlyOrgJson() {
        final Module module = JSONObject.class.getModule();
        // The name check runs first, because getDescriptor returns null for an unnamed module; a
        // classpath load therefore fails here instead of throwing.
        assertEquals("org.json", module.getName());
        assertEquals(Set.of("org.json"), module.getDescriptor().exports().stream()
                .map(ModuleDescriptor.Exports::source).collect(Collectors.toSet()));
    }
}
