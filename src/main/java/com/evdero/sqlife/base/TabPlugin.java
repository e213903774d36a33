package com.evdero.sqlife.base;

import java.io.File;
import java.util.List;

/**
 * A plugin that serves some database types, found by PluginManager through ServiceLoader.
 */
public interface TabPlugin {

    /**
     * The DbCfg.dbType codes this plugin serves.
     */
    List<String> getDbTypes();

    List<String> getFileChooserPatterns(String dbType);

    String getFileChooserDescription(String dbType);

    boolean validateFileSelection(String dbType, File file);
}
