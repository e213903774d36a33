/*
 * Checks that upgradeAvailable is true only when the helper's upgradeVersion argument is not
 * blank: "1.1" yes, null and a single space no.
 */
package com.evdero.common.plugin;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginCatalogItemTest {

    private static PluginCatalogItem item(String upgradeVersion) {
        return new PluginCatalogItem("id", "name", "1.0", "1 MB", "provider", "tab", "description",
                "url", true, true, true, "catalog", null, upgradeVersion);
    }

    @Test
    void upgradeAvailableOnlyForNonBlankVersion() {
        assertTrue(item("1.1").upgradeAvailable());
        assertFalse(item(null).upgradeAvailable());
        assertFalse(item(" ").upgradeAvailable());
    }
}
