/*
 * Handles JDBC for one DbCfg. getUrl derives a URL from the type code and the host. open asks
 * DriverManager for a Connection and passes empty strings for a missing user or password. close
 * closes that connection and forgets it.
 */
package com.evdero.web.base;

import com.evdero.common.constant.DbTypeEnum;
import com.evdero.common.dto.DbCfg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * JDBC access for one saved connection: builds the URL from the type, opens and closes the
 * connection.
 */
@Slf4j
public class JdbcAdapter {

    private final DbCfg dbCfg;
    @Getter
    private Connection connection;

    public JdbcAdapter(DbCfg dbCfg) {
        this.dbCfg = dbCfg;
    }

    /**
     * The type's URL prefix and path, followed by the options text as it is.
     */
    public String getUrl() {
        DbTypeEnum dte = DbTypeEnum.getDbTypeEnum(dbCfg.getDbType());
        String host = dbCfg.getDbHost();
        String url = switch (dte) {
            // The suffix is cut off, so a host "/data/app.mv.db" gives "jdbc:h2:/data/app", while
            // a host without the suffix is used unchanged.
            case H2File -> "jdbc:h2:" + (host.endsWith(".mv.db") ? host.substring(0, host.length() - ".mv.db".length()) : host);
            case SQLite -> "jdbc:sqlite:" + host;
            case HSQLDB -> "jdbc:hsqldb:file:" + host;
            // Host and sid are joined with no separator between them.
            case H2Mem -> "jdbc:h2:" + host + dbCfg.getDbSid();
        };
        // The options are appended with no separator, so their text must start with whatever the
        // driver's URL syntax expects.
        return dbCfg.getDbOpt() == null ? url : url + dbCfg.getDbOpt();
    }

    public void open() throws SQLException {
        String user = dbCfg.getDbUser() == null ? "" : dbCfg.getDbUser();
        String pwd = dbCfg.getDbPwd() == null ? "" : dbCfg.getDbPwd();
        connection = DriverManager.getConnection(getUrl(), user, pwd);
    }

    public void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            log.error("Failed to close connection: {}", getUrl(), e);
        }
        // The field is cleared even when closing threw, so a second close returns early.
        connection = null;
    }
}
