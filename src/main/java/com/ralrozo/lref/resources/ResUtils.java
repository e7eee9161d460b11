/*
 * Holds fixed LocalRes constants for the stylesheets and scripts that view pages link, each a
 * ResFile path under the static root. The page prepends its static base, giving for example
 * /s/css/aui-prototyping.css.
 */
package com.ralrozo.lref.resources;

/**
 * The static files that every view page links.
 */
public final class ResUtils {
    public static final LocalRes AUI_PROTOTYPING_CSS = new ResFile("css/aui-prototyping.css");
    public static final LocalRes AUI_PROTOTYPING_JS = new ResFile("js/aui-prototyping.js");
    public static final LocalRes JQUERY_MIN_JS = new ResFile("js/jquery.min.js");
    public static final LocalRes BOX_CONTENT_PREVIEW_CSS = new ResFile("css/box-content-preview.css");
    public static final LocalRes BOX_CONTENT_PREVIEW_JS = new ResFile("js/box-content-preview.js");
    /**
     * The tests expect this no-mjs pair on the macro and gadget views with provider box.
     */
    public static final LocalRes BOX_CONTENT_PREVIEW_NO_MJS_CSS = new ResFile("css/box-content-preview-no-mjs.css");
    public static final LocalRes BOX_CONTENT_PREVIEW_NO_MJS_JS = new ResFile("js/box-content-preview-no-mjs.js");

    /**
     * Private so the class only serves as a holder of constants.
     */
    private ResUtils() {
    }
}
