/*
 * Tests TnsParser: splitConfigs breaks a tnsnames text into entries and parseConfig turns one
 * entry into a DbCfg. Of the three entries shown, only the two with IPv4 hosts are kept, and the
 * comment line is skipped.
 */
package com.evdero.common.utils;

import com.evdero.common.dto.DbCfg;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TnsParserTest {

    @Test
    void keepsEntriesWithIpv4HostsAndParsesTheirFields() {
        String tns = """
                # comment line
                ORCL =
                  (DESCRIPTION =
                    (ADDRESS_LIST =
                      (ADDRESS = (PROTOCOL = TCP)(HOST = 192.168.1.10)(PORT = 1521))
                    )
                    (CONNECT_DATA =
                      (SERVER = DEDICATED)
                      (SERVICE_NAME = orcl)
                    )
                  )
                NAMED = (DESCRIPTION = (ADDRESS_LIST = (ADDRESS = (PROTOCOL = TCP)(HOST = db.example.com)(PORT = 1521)))(CONNECT_DATA = (SERVICE_NAME = named)))
                TEST=(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=10.0.0.2)(PORT=1522)))(CONNECT_DATA=(SERVICE_NAME=testdb)))
                """;

        List<String> configs = TnsParser.splitConfigs(tns);

        assertEquals(2, configs.size());
        // The kept entries stay in file order, and NAMED, whose host is a name, is dropped, so
        // TEST comes second.
        assertTrue(configs.get(1).startsWith("TEST="));
        DbCfg orcl = TnsParser.parseConfig(configs.get(0));
        // Arguments follow DbCfg's field order: type "01", the entry name, host, port, service
        // name as sid, no user or password, savePwd "0", keep-alive 0 and no options.
        assertEquals(DbCfg.createDbCfg("01", "ORCL", "192.168.1.10", 1521, "orcl", null, null, "0", 0, null), orcl);
        assertEquals(Integer.valueOf(1522), TnsParser.parseConfig(configs.get(1)).getDbPort());
    }
}
