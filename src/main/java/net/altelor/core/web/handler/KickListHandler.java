/*
 * Builds the web page that lists recorded kicks, one page at a time. It counts all kicks, clamps
 * the requested page into range, fetches that page from the database, turns each kick into a map
 * of display strings, and renders the result into the kicks template along with pagination data.
 */
package net.altelor.core.web.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.Database;
import net.altelor.core.model.Kick;
import net.altelor.core.util.TimeUtil;
import net.altelor.lib.nanohttpd.NanoHTTPD;

public class KickListHandler extends BaseHandler {

    private final Database db;
    private final ConfigManager config;

    public KickListHandler(Database db, ConfigManager config) {
        this.db = db;
        this.config = config;
    }

    @Override
    public String handle(NanoHTTPD.IHTTPSession session, Map<String, String> params) throws Exception {
        final int perPage = config.getWebInt("web.entries-per-page", 20);
        int total = db.countKicks();
        // The page count is never below 1, so an empty table still yields one page. For example,
        // 45 kicks at 20 per page gives ceil(2.25) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil((double) total / perPage));
        // The "page" query value is 1-based and is turned into a 0-based index clamped to
        // 0..totalPages-1. With 3 pages, page=9 becomes index 2, and page=0 or a negative value
        // becomes index 0.
        int requestedPage = Math.min(Math.max(0, queryParamInt(session, "page", 1) - 1), totalPages - 1);

        List<Kick> kicks = db.getKicks(requestedPage, perPage);

        List<Map<String, Object>> kickMaps = new ArrayList<>();
        for (Kick kick : kicks) {
            Map<String, Object> kickMap = new HashMap<>();
            kickMap.put("id", String.valueOf(kick.getId()));
            // Player, reason and operator go through e(...) before reaching the template, and the
            // player name goes through nvl first. A missing UUID becomes an empty string.
            kickMap.put("player", e(nvl(kick.getPlayerName())));
            kickMap.put("uuid", kick.getUUID() != null ? kick.getUUID().toString() : "");
            kickMap.put("reason", e(kick.getReason()));
            kickMap.put("operator", e(kick.getOperator()));
            kickMap.put("date", TimeUtil.formatDate(kick.getCreatedAt()));
            kickMaps.add(kickMap);
        }

        int safeTotalPages = Math.max(1, totalPages);

        Map<String, Object> ctx = new HashMap<>();
        ctx.put("kicks", kickMaps);
        ctx.put("total-count", String.valueOf(total));
        ctx.put("total-count-plural", total == 1 ? "" : "s");
        // The template receives its flags as strings; this one is "true" when the fetched page
        // holds no kicks.
        ctx.put("no-kicks", kickMaps.isEmpty() ? "true" : "");
        addPaginationContext(ctx, requestedPage, safeTotalPages);

        return render("web/templates/kicks.html", ctx);
    }
}
