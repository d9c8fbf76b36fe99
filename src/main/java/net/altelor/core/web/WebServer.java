package net.altelor.core.web;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.Database;
import net.altelor.core.web.handler.BaseHandler;
import net.altelor.core.web.handler.KickListHandler;
import net.altelor.lib.nanohttpd.NanoHTTPD;

/**
 * The web panel: one HTML page per path. Started by AlteLorCore when "web.enabled" is true;
 * getListeningPort() gives the bound port (a free one when "web.port" is 0).
 */
public class WebServer extends NanoHTTPD {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Map<String, BaseHandler> routes;

    public WebServer(String host, int port, Database db, ConfigManager config) {
        super(host, port);
        routes = Map.of("/kicks", new KickListHandler(db, config));
    }

    @Override
    public Response serve(IHTTPSession session) {
        BaseHandler handler = routes.get(session.getUri());
        if (handler == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        try {
            // No route has path parameters.
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, handler.handle(session, Map.of()));
        } catch (Exception e) {
            LOG.log(Level.WARNING, "[AlteLor] Web panel failed on " + session.getUri(), e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal error");
        }
    }
}
