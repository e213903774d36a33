/*
 * Drives the FileMode, FolderMode and MemoryMode connection forms on the JavaFX thread and checks
 * their validation, how they fill and reload a DbCfg, and their clearing. Controls are found by
 * CSS id lookup. Each form sits in a StackPane whose handler collects MessageEvent.ERROR messages
 * into the errors list. Expected texts are built from the same bundle keys through tr, so
 * assertions do not depend on the language. JUnit creates a new instance for each test method, so
 * every test starts with an empty list.
 */
package com.evdero.sqlife.mode;

import com.evdero.common.dto.DbCfg;
import com.evdero.sqlife.FxTestSupport;
import com.evdero.sqlife.base.AbstractConnectMode;
import com.evdero.sqlife.event.MessageEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.textfield.CustomTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.evdero.common.ResourceBundleHolder.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each form as the window uses it, its messages caught on a parent.
 */
class ConnectModeTest {

    private final List<String> errors = new ArrayList<>();

    /**
     * The parent is needed because messages are read from events bubbling up from the form, and
     * the same form is returned with its own type.
     */
    private <T extends AbstractConnectMode> T withParent(T mode) {
        new StackPane(mode).addEventHandler(MessageEvent.ERROR, event -> errors.add(event.getMessage()));
        return mode;
    }

    /**
     * The lookup searches the form's own subtree by id, and the cast assumes the control found is
     * a TextField.
     */
    private static TextField field(AbstractConnectMode mode, String id) {
        return (TextField) mode.lookup("#" + id);
    }

    @Test
    void fileForm() throws Exception {
        FxTestSupport.onFx(() -> {
            FileMode mode = withParent(new FileMode());
            TextField path = field(mode, "tfFilePath");

            // Each failed check adds one message made of the field's prompt, a space and the
            // reason.
            assertTrue(mode.isInvalid(true));
            assertEquals(List.of(tr("PromptFilePath") + " " + tr("FieldEmpty")), errors);
            // The 501 characters exceed the limit of 500 that the message is formatted with.
            path.setText("x".repeat(501));
            assertTrue(mode.isInvalid(true));
            assertEquals(tr("PromptFilePath") + " " + tr("FieldTooLong").formatted(500), errors.get(1));

            // The spaces around the path are dropped when it is written to the config, as the
            // expected host "/data/test.db" shows.
            path.setText(" /data/test.db ");
            field(mode, "tfName").setText("local");
            ((CheckBox) mode.lookup("#cbSavePwd")).setSelected(true);
            field(mode, "tfOpts").setText(";MODE=MySQL");
            assertFalse(mode.isInvalid(false));
            DbCfg dbCfg = new DbCfg();
            mode.fillDbCfg(dbCfg);
            // The form leaves the type null, turns the ticked checkbox into save-password "1" and
            // keeps the options as typed.
            assertEquals(DbCfg.createDbCfg(null, "local", "/data/test.db", 0, "", "", "", "1", 0, ";MODE=MySQL"), dbCfg);

            mode.clear();
            assertEquals("", path.getText());
            // The flag is set to "0" before reloading, so the unticked box shows that selectDbCfg
            // reads the checkbox state from the config.
            dbCfg.setDbSavePwd("0");
            mode.selectDbCfg(dbCfg);
            assertEquals("/data/test.db", path.getText());
            assertEquals("local", field(mode, "tfName").getText());
            assertFalse(((CheckBox) mode.lookup("#cbSavePwd")).isSelected());
            return null;
        });
    }

    @Test
    void folderForm(@TempDir Path tmp) throws Exception {
        FxTestSupport.onFx(() -> {
            FolderMode mode = withParent(new FolderMode());
            Path folder = tmp.resolve("new");
            field(mode, "tfFolderPath").setText(folder.toString());

            // The folder does not exist yet, and with the name empty only the name error is
            // reported.
            assertTrue(mode.isInvalid(true));
            assertEquals(List.of(tr("PromptDbName") + " " + tr("FieldEmpty")), errors);
            field(mode, "tfSid").setText("db");
            assertFalse(mode.isInvalid(false));
            // By the time validation passes, the missing folder exists on disk.
            assertTrue(Files.isDirectory(folder));

            DbCfg dbCfg = new DbCfg();
            mode.fillDbCfg(dbCfg);
            // The host holds the absolute path of the name inside the folder, such as <folder>/db,
            // while the sid keeps just "db"; selectDbCfg splits the host back into folder and
            // name.
            assertEquals(new File(folder.toFile(), "db").getAbsolutePath(), dbCfg.getDbHost());
            assertEquals("db", dbCfg.getDbSid());
            mode.clear();
            mode.selectDbCfg(dbCfg);
            assertEquals(folder.toFile().getAbsolutePath(), field(mode, "tfFolderPath").getText());
            assertEquals("db", field(mode, "tfSid").getText());

            // A regular file in the folder field fails with the invalid-extension message, which
            // becomes the second error.
            field(mode, "tfFolderPath").setText(Files.createFile(tmp.resolve("file")).toString());
            assertTrue(mode.isInvalid(true));
            assertEquals(tr("PromptFolderPath") + " " + tr("InvalidFileExt"), errors.get(1));
            return null;
        });
    }

    @Test
    void memoryForm() throws Exception {
        FxTestSupport.onFx(() -> {
            MemoryMode mode = withParent(new MemoryMode());
            CustomTextField dbName = (CustomTextField) field(mode, "tfDbName");

            // Even with false passed, the empty name is still reported.
            assertTrue(mode.isInvalid(false));
            assertEquals(List.of(tr("PromptDbName") + " " + tr("FieldEmpty")), errors);

            dbName.setText("test");
            assertFalse(mode.isInvalid(false));
            // getHost joins "mem:" and the name, but the config stores them apart, with "mem:" as
            // host and "test" as sid.
            assertEquals("mem:test", mode.getHost());
            DbCfg dbCfg = new DbCfg();
            mode.fillDbCfg(dbCfg);
            assertEquals("mem:", dbCfg.getDbHost());
            assertEquals("test", dbCfg.getDbSid());

            ((Button) dbName.getRight()).fire();
            // The button on the right of the field, fired just above, empties the name.
            assertEquals("", dbName.getText());
            // Reloading the config restores the name from its sid.
            mode.selectDbCfg(dbCfg);
            assertEquals("test", dbName.getText());
            return null;
        });
    }
}
