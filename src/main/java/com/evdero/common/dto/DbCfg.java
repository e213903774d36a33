package com.evdero.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A saved connection. dbType holds the type's code, dbSavePwd is "1" or "0".
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "createDbCfg")
public class DbCfg {
    private String dbType;
    private String dbName;
    private String dbHost;
    private Integer dbPort;
    private String dbSid;
    private String dbUser;
    private String dbPwd;
    private String dbSavePwd;
    private Integer dbKeepAlive;
    private String dbOpt;
}
