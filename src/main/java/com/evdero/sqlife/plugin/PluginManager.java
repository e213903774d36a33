package com.evdero.sqlife.plugin;

import com.evdero.sqlife.base.TabPlugin;

import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Finds the installed TabPlugins on the class path.
 */
public class PluginManager {

    private final List<TabPlugin> tabPlugins = ServiceLoader.load(TabPlugin.class).stream()
            .map(ServiceLoader.Provider::get).toList();

    /**
     * The first plugin serving the type; empty for null.
     */
    public Optional<TabPlugin> getTabPluginByDbType(String dbType) {
        if (dbType == null) {
            return Optional.empty();
        }
        return tabPlugins.stream().filter(p -> p.getDbTypes().contains(dbType)).findFirst();
    }
}
