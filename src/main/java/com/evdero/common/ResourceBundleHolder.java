package com.evdero.common;

import java.util.ResourceBundle;

/**
 * Holds the texts of the user interface.
 */
public class ResourceBundleHolder {

    public static ResourceBundle bundle = ResourceBundle.getBundle("com.evdero.common.messages");

    public static String tr(String key) {
        return bundle.getString(key);
    }
}
