/*
 * Checks that DbBase, built on the JavaFX thread through FxTestSupport.onFx, connects to four
 * embedded database kinds with empty user and password. It also checks that a failed connect
 * completes its future exceptionally, fires one MessageEvent.ERROR carrying the cause's message,
 * and leaves the closable property true.
 */
package com.evdero.sqlife.base;

import com.evdero.common.constant.DbTypeEnum;
import com.evdero.common.dto.DbCfg;
import com.evdero.sqlife.FxTestSupport;
import com.evdero.sqlife.event.MessageEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DbBaseTest {

    /**
     * Only type, host and sid vary; port is 0, user and password are empty, and the eighth
     * argument, which FileMode's test shows is the save-password flag, is "0".
     */
    private static DbCfg cfg(DbTypeEnum type, String host, String sid) {
        return DbCfg.createDbCfg(type.getCode(), "n", host, 0, sid, "", "", "0", 0, "");
    }

    @Test
    void connectsEachTypeWithBlankUserAndPassword(@TempDir Path tmp) throws Exception {
        // The H2 file is created empty beforehand so the size check after the loop shows the
        // connection wrote into that exact file.
        Path h2File = Files.createFile(tmp.resolve("h2.mv.db"));
        for (DbCfg dbCfg : List.of(cfg(DbTypeEnum.H2File, h2File.toString(), ""),
                cfg(DbTypeEnum.SQLite, tmp.resolve("lite.db").toString(), ""),
                cfg(DbTypeEnum.HSQLDB, tmp.resolve("hs").resolve("db").toString(), "db"),
                cfg(DbTypeEnum.H2Mem, "mem:", "base"))) {
            // DbBase is a node, since it can be placed in a StackPane, so it is built on the FX
            // thread while the future from connect() is awaited on the test thread.
            DbBase base = FxTestSupport.onFx(() -> new DbBase(dbCfg));
            base.connect().get(30, TimeUnit.SECONDS);
            assertTrue(base.getDialect().getConnection().isValid(5), dbCfg.getDbType());
            base.getDialect().close();
        }
        assertTrue(Files.size(h2File) > 0);
    }

    @Test
    void failedConnectSendsError(@TempDir Path tmp) throws Exception {
        // The temp directory itself is given as the SQLite file, so the connect is expected to
        // fail.
        DbBase base = FxTestSupport.onFx(() -> new DbBase(cfg(DbTypeEnum.SQLite, tmp.toString(), "")));
        List<String> errors = new ArrayList<>();
        new StackPane(base).addEventHandler(MessageEvent.ERROR, event -> errors.add(event.getMessage()));

        ExecutionException e = assertThrows(ExecutionException.class, () -> base.connect().get(30, TimeUnit.SECONDS));

        // An empty task run through the FX queue lets any error event queued there by the failed
        // connect be delivered before the list is checked.
        FxTestSupport.onFx(() -> null);
        assertEquals(List.of(e.getCause().getMessage()), errors);
        assertTrue(base.getClosableProperty().get());
    }
}
