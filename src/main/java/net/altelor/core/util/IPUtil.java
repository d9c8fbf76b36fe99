package net.altelor.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** IP addresses in the one form that is stored and compared. */
public final class IPUtil {

    private IPUtil() {}

    /**
     * Reduces "host/1.2.3.4:25565", "/1.2.3.4", "[::1]:25565" or "fe80::1%eth0" to the bare
     * address. null gives "0.0.0.0", the callers' value for an unknown address.
     */
    public static String cleanIP(String raw) {
        if (raw == null) return "0.0.0.0";
        String ip = raw.trim();
        int slash = ip.lastIndexOf('/');
        if (slash >= 0) ip = ip.substring(slash + 1);
        if (ip.startsWith("[")) {
            int end = ip.indexOf(']');
            ip = end > 0 ? ip.substring(1, end) : ip.substring(1);
        } else if (ip.indexOf(':') >= 0 && ip.indexOf(':') == ip.lastIndexOf(':')) {
            ip = ip.substring(0, ip.indexOf(':'));
        }
        int scope = ip.indexOf('%');
        return scope >= 0 ? ip.substring(0, scope) : ip;
    }

    /** True for an IPv4 dotted quad or an IPv6 literal; never does a DNS lookup. */
    public static boolean isValidIP(String ip) {
        if (ip == null) return false;
        if (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : ip.split("\\.")) {
                if (Integer.parseInt(part) > 255) return false;
            }
            return true;
        }
        // A string with ':' that starts with a hex digit or ':' is parsed by InetAddress as a
        // literal only, so no name is resolved.
        if (!ip.contains(":") || !ip.matches("[0-9a-fA-F:][0-9a-fA-F:.]*")) return false;
        try {
            InetAddress.getByName(ip);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
