package net.altelor.core.web.handler;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.samskivert.mustache.Mustache;

import net.altelor.lib.nanohttpd.NanoHTTPD;

/**
 * A page of the web panel: builds a context from the request and renders a Mustache template
 * from the jar. Values are escaped by the handler with e(), so templates print them unescaped.
 */
public abstract class BaseHandler {

    /** Empty strings count as false, so flags are "true" or "". */
    private static final Mustache.Compiler MUSTACHE = Mustache.compiler().emptyStringIsFalse(true);

    public abstract String handle(NanoHTTPD.IHTTPSession session, Map<String, String> params) throws Exception;

    /** The first value of a query parameter as an int, or def when it is missing or not a number. */
    protected int queryParamInt(NanoHTTPD.IHTTPSession session, String name, int def) {
        List<String> values = session.getParameters().get(name);
        if (values == null || values.isEmpty()) return def;
        try {
            return Integer.parseInt(values.get(0).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** HTML escape; null gives "". */
    protected String e(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    protected String nvl(String s) {
        return s == null ? "" : s;
    }

    /** Adds page and total-pages (1-based), and has-prev/prev-page and has-next/next-page for the links. */
    protected void addPaginationContext(Map<String, Object> ctx, int page0, int totalPages) {
        ctx.put("page", String.valueOf(page0 + 1));
        ctx.put("total-pages", String.valueOf(totalPages));
        ctx.put("has-prev", page0 > 0 ? "true" : "");
        ctx.put("prev-page", String.valueOf(page0));
        ctx.put("has-next", page0 + 1 < totalPages ? "true" : "");
        ctx.put("next-page", String.valueOf(page0 + 2));
    }

    protected String render(String templatePath, Map<String, Object> ctx) throws Exception {
        try (InputStream in = BaseHandler.class.getClassLoader().getResourceAsStream(templatePath)) {
            if (in == null) throw new IllegalStateException("Missing bundled " + templatePath);
            return MUSTACHE.compile(new InputStreamReader(in, StandardCharsets.UTF_8)).execute(ctx);
        }
    }
}
