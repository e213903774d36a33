/*
 * Immutable catalog entry with a plugin's metadata, its install and load state, and an optional
 * upgrade version.
 */
package com.evdero.common.plugin;

public record PluginCatalogItem(
        String id,
        String name,
        String version,
        String size,
        String provider,
        String category,
        String description,
        String downloadUrl,
        boolean installed,
        boolean loaded,
        boolean hasTab,
        String source,
        String errorMessage,
        String upgradeVersion
) {

    /**
     * True only when upgradeVersion is non-null and has a non-whitespace character, so an empty or
     * blank string means no upgrade.
     */
    public boolean upgradeAvailable() {
        return upgradeVersion != null && !upgradeVersion.isBlank();
    }
}
