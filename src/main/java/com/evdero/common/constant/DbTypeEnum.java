package com.evdero.common.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The embedded database types the client opens, each with the code stored in DbCfg.dbType.
 */
@Getter
@AllArgsConstructor
public enum DbTypeEnum {
    H2File("11"),
    SQLite("12"),
    HSQLDB("13"),
    H2Mem("14");

    private final String code;

    /**
     * Null for a null or unknown code.
     */
    public static DbTypeEnum getDbTypeEnum(String code) {
        for (DbTypeEnum dte : values()) {
            if (dte.code.equals(code)) {
                return dte;
            }
        }
        return null;
    }
}
