/*
 * Pins down TimeUtil's duration parsing and formatting, IPUtil's address cleaning and validation,
 * and ColorUtil's colour-code handling through direct input and output pairs.
 */
package net.altelor.core.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The parsing rules the commands and listeners rest on. */
class UtilTest {

    @Test
    void durationsParseToMillisAndPermOrJunkIsMinusOne() {
        assertEquals(30 * 60_000L, TimeUtil.parse("30m"));
        // Units are case-insensitive and add up: 1 day plus 12 hours is 36 h, or 129,600,000 ms.
        assertEquals(36 * 3_600_000L, TimeUtil.parse("1D12h"));
        assertEquals(-1, TimeUtil.parse("perm"));
        // A bare number, an unknown unit and a day count too large for a long all give -1, the
        // same value perm gives.
        assertEquals(-1, TimeUtil.parse("12"));
        assertEquals(-1, TimeUtil.parse("5x"));
        assertEquals(-1, TimeUtil.parse("99999999999999999999d"));
        assertEquals("Permanent", TimeUtil.formatDuration(-1));
        assertEquals("1d 2h 5m", TimeUtil.formatDuration(TimeUtil.parse("1d2h5m")));
        assertEquals("Never", TimeUtil.formatExpiry(-1));
        assertEquals("Expired", TimeUtil.formatExpiry(System.currentTimeMillis() - 1));
    }

    @Test
    void addressesAreCleanedToOneFormAndValidated() {
        // A leading slash or host, a port, square brackets and an interface suffix are all
        // removed.
        assertEquals("1.2.3.4", IPUtil.cleanIP("/1.2.3.4"));
        assertEquals("1.2.3.4", IPUtil.cleanIP("host.example/1.2.3.4:25565"));
        assertEquals("fe80::1", IPUtil.cleanIP("fe80::1%eth0"));
        assertEquals("::1", IPUtil.cleanIP("[::1]:25565"));
        assertTrue(IPUtil.isValidIP("10.0.0.255"));
        assertTrue(IPUtil.isValidIP("2001:db8::1"));
        assertFalse(IPUtil.isValidIP("256.1.1.1"));
        assertFalse(IPUtil.isValidIP("Steve"));
    }

    @Test
    void colourCodesTranslateAndStrip() {
        // Codes translate to § whatever the letter case, so &L becomes §l.
        assertEquals("§cRed §lbold", ColorUtil.translate("&cRed &Lbold"));
        assertEquals("Red bold", ColorUtil.strip("&cRed §lbold"));
        assertEquals("", ColorUtil.strip(null));
    }
}
