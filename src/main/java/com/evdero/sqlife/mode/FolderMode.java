/*
 * Gives a connection form for databases addressed by a folder plus a database name: the folder
 * goes in tfFolderPath and the name in the inherited SID field. The two are joined into one
 * absolute path that is stored in the DbCfg host slot, and selectDbCfg splits a stored path back
 * into folder and name. The chooser button either picks an existing directory or, for a typed path
 * that does not exist, creates that folder through a save dialog. isInvalid checks that the folder
 * and name are present and within length limits, and on a real connect it also creates the folder
 * on disk.
 */
package com.evdero.sqlife.mode;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.dto.DbCfg;
import com.evdero.sqlife.UIUtil;
import com.evdero.sqlife.base.AbstractConnectMode;
import com.evdero.sqlife.event.MessageEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * 数据库模式 - 文件夹
 */
@Slf4j
public class FolderMode extends AbstractConnectMode {

    @FXML
    private CustomTextField tfFolderPath;
    @FXML
    private Button btnFolderChooser;
    @Setter
    private String dbType;

    public FolderMode() {
        // Root and controller are both this object, so the FXML nodes and @FXML fields land on
        // this control; a load failure is only logged.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("folder-mode.fxml"), ResourceBundleHolder.bundle);
        loader.setRoot(this);
        loader.setController(this);

        try {
            loader.load();
        } catch (IOException e) {
            log.error("Load FXML failed", e);
        }
    }

    @FXML
    @Override
    protected void initialize() {
        // Runs after FXML injection, so tfFolderPath exists when the clear button is attached.
        super.initialize();
        // 设置输入框右侧内置一个 CLEAR 删除按钮
        UIUtil.setupClearButtonField(tfFolderPath);
    }

    @Override
    public void applyDbType(String dbType) {
        this.dbType = dbType;
    }

    @Override
    public void selectDbCfg(DbCfg dbCfg) {
        super.selectDbCfg(dbCfg);

        // Example: a stored host "/data/dbs/app" shows folder "/data/dbs" and name "app"; when the
        // host is blank, the SID is split instead.
        DbPath dbPath = splitDbPath(resolveDbPath(dbCfg));
        tfFolderPath.setText(dbPath.folderPath());
        tfSid.setText(dbPath.databaseName());
        this.dbType = dbCfg.getDbType();
    }

    @Override
    public void clear() {
        super.clear();
        tfFolderPath.clear();
    }

    @FXML
    private void onBtnFolderChooserClick() {
        // Null is treated as empty, so the checks below only deal with trimmed text.
        String folderPathText = tfFolderPath.getText() == null ? "" : tfFolderPath.getText().trim();
        if (!folderPathText.isBlank() && !new File(folderPathText).exists()) {
            // A typed path that does not exist yet is sent to a save dialog that creates it,
            // instead of to the directory picker.
            createFolderWithSaveDialog(folderPathText);
            return;
        }

        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle(ResourceBundleHolder.tr("BtnFileChooser"));
        // The picker opens at the typed folder, or at its parent when only the parent exists; with
        // nothing usable, the dialog's default location applies.
        File initialDirectory = findExistingDirectory(folderPathText);
        if (initialDirectory != null) {
            directoryChooser.setInitialDirectory(initialDirectory);
        }
        File folder = directoryChooser.showDialog(getScene().getWindow());
        if (folder != null) {
            tfFolderPath.setText(folder.getAbsolutePath());
        }
    }

    /**
     * Uses a save dialog so the user can type a new folder name. It starts in the nearest existing
     * directory with the last path segment prefilled, e.g. "/data/dbs/new" opens in "/data/dbs"
     * with "new" filled in.
     */
    private void createFolderWithSaveDialog(String folderPathText) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(ResourceBundleHolder.tr("BtnFileChooser"));
        File initialDirectory = findExistingDirectory(folderPathText);
        if (initialDirectory != null) {
            fileChooser.setInitialDirectory(initialDirectory);
        }
        String folderName = extractFolderName(folderPathText);
        if (!folderName.isBlank()) {
            fileChooser.setInitialFileName(folderName);
        }

        File selectedFolder = fileChooser.showSaveDialog(getScene().getWindow());
        if (selectedFolder == null) {
            return;
        }
        try {
            // createDirectories also makes missing parents and does not fail if the directory
            // already exists; the field changes only after creation succeeds.
            Files.createDirectories(selectedFolder.toPath());
            tfFolderPath.setText(selectedFolder.getAbsolutePath());
        } catch (IOException e) {
            log.error("Failed to create folder: {}", selectedFolder.getAbsolutePath(), e);
            // The failure message reuses the InvalidFileExt text, prefixed with the absolute path.
            fireEvent(new MessageEvent(MessageEvent.ERROR, selectedFolder.getAbsolutePath() + " " +
                    ResourceBundleHolder.tr("InvalidFileExt")));
        }
    }

    /**
     * Returns the path if it is a directory, otherwise its parent if that is a directory,
     * otherwise null; blank input gives null.
     */
    private File findExistingDirectory(String folderPathText) {
        if (folderPathText == null || folderPathText.isBlank()) {
            return null;
        }
        File file = new File(folderPathText.trim());
        if (file.isDirectory()) {
            return file;
        }
        File parent = file.getParentFile();
        return parent != null && parent.isDirectory() ? parent : null;
    }

    /**
     * Returns the last segment of the trimmed path, e.g. "new" for "/data/dbs/new", or an empty
     * string for blank input.
     */
    private String extractFolderName(String folderPathText) {
        if (folderPathText == null || folderPathText.isBlank()) {
            return "";
        }
        File file = new File(folderPathText.trim());
        return file.getName() == null ? "" : file.getName();
    }

    /**
     * Checks stop at the first failure, which fires one ERROR message and returns true. Unlike the
     * file form, the database name in the SID field is required, from 1 to 200 characters. forTest
     * only decides whether the folder is created at the end.
     */
    @Override
    public boolean isInvalid(boolean forTest) {
        /*
            - 目录路径，文件夹选择器
            - 文件名（SID 字段），文本字段，必填
            - 用户名，文本字段，选填
            - 密码，密码字段，选填
         */
        if (tfFolderPath.getText() == null || tfFolderPath.getText().isBlank()) {
            log.info("Folder path is empty");
            fireEvent(new MessageEvent(MessageEvent.ERROR,
                    tfFolderPath.getPromptText() + " " + ResourceBundleHolder.tr("FieldEmpty")));
            return true;
        }

        /*
            - 目录路径，文本字段，最大长度500
            - SID 字段，文本字段，必填，最大长度200
            - 用户名，文本字段，选填，最大长度200
            - 密码，密码字段，选填，最大长度60
         */
        if (tfFolderPath.getText().length() > 500) {
            log.info("Folder path is too long");
            fireEvent(new MessageEvent(MessageEvent.ERROR, tfFolderPath.getPromptText() + " " +
                    ResourceBundleHolder.tr("FieldTooLong").formatted(500)));
            return true;
        }

        if (tfSid.getText() == null || tfSid.getText().isBlank()) {
            log.info("Database name is empty");
            fireEvent(new MessageEvent(MessageEvent.ERROR,
                    tfSid.getPromptText() + " " + ResourceBundleHolder.tr("FieldEmpty")));
            return true;
        }

        if (tfSid.getText().length() > 200) {
            log.info("Database name is too long");
            fireEvent(new MessageEvent(MessageEvent.ERROR, tfSid.getPromptText() + " " +
                    ResourceBundleHolder.tr("FieldTooLong").formatted(200)));
            return true;
        }

        if (tfUser.getText() != null && tfUser.getText().length() > 200) {
            log.info("User is too long");
            fireEvent(new MessageEvent(MessageEvent.ERROR, tfUser.getPromptText() + " " +
                    ResourceBundleHolder.tr("FieldTooLong").formatted(200)));
            return true;
        }

        if (tfPwd.getText() != null && tfPwd.getText().length() > 60) {
            log.info("Password is too long");
            fireEvent(new MessageEvent(MessageEvent.ERROR, tfPwd.getPromptText() + " " +
                    ResourceBundleHolder.tr("FieldTooLong").formatted(60)));
            return true;
        }

        // Only a connect creates the folder on disk, once every other check has passed.
        try {
            // Path.of throws InvalidPathException for text the file system cannot parse, and that
            // case is reported the same way as an I/O failure.
            Path folderPath = Path.of(tfFolderPath.getText().trim());
            // An existing regular file at the folder path is rejected; a missing path passes and,
            // outside a test, is created.
            if (Files.exists(folderPath) && !Files.isDirectory(folderPath)) {
                log.info("Folder path points to file");
                fireEvent(new MessageEvent(MessageEvent.ERROR,
                        tfFolderPath.getPromptText() + " " + ResourceBundleHolder.tr("InvalidFileExt")));
                return true;
            }
            if (!forTest) {
                Files.createDirectories(folderPath);
            }
        } catch (InvalidPathException | IOException e) {
            log.error("Invalid folder path: {}", tfFolderPath.getText(), e);
            fireEvent(new MessageEvent(MessageEvent.ERROR,
                    tfFolderPath.getPromptText() + " " + ResourceBundleHolder.tr("InvalidFileExt")));
            return true;
        }

        return false;
    }

    @Override
    public void fillDbCfg(DbCfg dbCfg) {
        String name = tfName.getText();
        String folderPath = tfFolderPath.getText();
        String dbName = tfSid.getText();
        String user = tfUser.getText();
        String passwd = tfPwd.getText();

        dbCfg.setDbName(name != null ? name.trim() : "");
        // The host holds the joined folder and name, while the SID keeps the name alone, which
        // resolveDbPath can fall back to when the host is blank.
        dbCfg.setDbHost(buildDbPath(folderPath, dbName));
        dbCfg.setDbPort(0);
        dbCfg.setDbSid(dbName != null ? dbName.trim() : "");
        dbCfg.setDbUser(user != null ? user.trim() : "");
        dbCfg.setDbPwd(passwd != null ? passwd : "");
        dbCfg.setDbSavePwd(cbSavePwd.isSelected() ? "1" : "0");
        dbCfg.setDbKeepAlive(spinKeepAlive.getValue());
        dbCfg.setDbOpt(getDbOpt());
    }

    @Override
    public String getHost() {
        // Uses the same joining as fillDbCfg, so the host reported here matches what gets stored.
        return buildDbPath(tfFolderPath.getText(), tfSid.getText());
    }

    @Override
    public int getPort() {
        // 文件夹模式没有端口
        return 0;
    }

    @Override
    public void bindBusy(SimpleBooleanProperty showBusyMsg) {
        super.bindBusy(showBusyMsg);
        // Once bound, the folder field and chooser button follow the busy flag and can no longer
        // be enabled directly.
        tfFolderPath.disableProperty().bind(showBusyMsg);
        btnFolderChooser.disableProperty().bind(showBusyMsg);
    }

    /**
     * Prefers the host and then the SID, each trimmed, so a config that holds only a name still
     * fills the form.
     */
    private String resolveDbPath(DbCfg dbCfg) {
        if (dbCfg.getDbHost() != null && !dbCfg.getDbHost().isBlank()) {
            return dbCfg.getDbHost().trim();
        }
        if (dbCfg.getDbSid() != null && !dbCfg.getDbSid().isBlank()) {
            return dbCfg.getDbSid().trim();
        }
        return "";
    }

    /**
     * A path with no parent, such as "app", gives an empty folder and the name "app"; a parent
     * that exists is made absolute against the working directory.
     */
    private DbPath splitDbPath(String dbPath) {
        if (dbPath == null || dbPath.isBlank()) {
            return new DbPath("", "");
        }
        File file = new File(dbPath.trim());
        File parent = file.getParentFile();
        String folderPath = parent == null ? "" : parent.getAbsolutePath();
        String databaseName = file.getName();
        return new DbPath(folderPath, databaseName);
    }

    /**
     * The inverse of splitDbPath: "/data/dbs" and "app" give "/data/dbs/app". If either part is
     * blank, the other is returned alone and trimmed, and only a joined path is made absolute.
     */
    private String buildDbPath(String folderPath, String databaseName) {
        String folder = folderPath == null ? "" : folderPath.trim();
        String name = databaseName == null ? "" : databaseName.trim();
        if (folder.isBlank()) {
            return name;
        }
        if (name.isBlank()) {
            return folder;
        }
        return new File(folder, name).getAbsolutePath();
    }

    /**
     * The pair returned by splitDbPath: folder text for tfFolderPath and name text for the SID
     * field.
     */
    private record DbPath(String folderPath, String databaseName) {
    }

}
