/*
 * Gives a connection form for databases stored in a single file, adding a path field and a file
 * picker to the shared fields of AbstractConnectMode. The path is kept in the host slot of DbCfg
 * and the port is fixed at 0. The picker takes its filter and its extension check from the tab
 * plugin registered for the current dbType. Without a plugin it falls back to built-in rules for
 * H2File and SQLite, and it creates the picked file if that file is missing. isInvalid checks that
 * the path is present and that field lengths are within limits, and fillDbCfg copies the fields
 * into a DbCfg.
 */
package com.evdero.sqlife.mode;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.constant.DbTypeEnum;
import com.evdero.common.dto.DbCfg;
import com.evdero.sqlife.DesktopApp;
import com.evdero.sqlife.UIUtil;
import com.evdero.sqlife.base.AbstractConnectMode;
import com.evdero.sqlife.base.TabPlugin;
import com.evdero.sqlife.event.MessageEvent;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * 数据库模式 - 文件
 */
@Slf4j
public class FileMode extends AbstractConnectMode {

    @FXML
    private CustomTextField tfFilePath;
    @FXML
    private Button btnFileChooser;
    @Setter
    private String dbType;

    public FileMode() {
        // The FXML root and controller are both this object, so the loaded nodes become this
        // control's children and the @FXML fields are injected into it; a load failure is only
        // logged.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("file-mode.fxml"), ResourceBundleHolder.bundle);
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
        // FXMLLoader calls this once the @FXML fields are injected, so tfFilePath is already set
        // when the clear button is attached.
        super.initialize();
        // 设置输入框右侧内置一个 CLEAR 删除按钮
        UIUtil.setupClearButtonField(tfFilePath);
    }

    @Override
    public void applyDbType(String dbType) {
        this.dbType = dbType;
    }

    @Override
    public void selectDbCfg(DbCfg dbCfg) {
        super.selectDbCfg(dbCfg);

        // A stored file config keeps its path in the host field, the same slot that fillDbCfg
        // writes to.
        tfFilePath.setText(dbCfg.getDbHost());
        // 需要在这里复制dbType，否则 onBtnFileChooserClick 点击时 dbType 还是为 null
        this.dbType = dbCfg.getDbType();
    }

    @Override
    public void clear() {
        super.clear();
        tfFilePath.clear();
    }

    @FXML
    private void onBtnFileChooserClick() {
        // 文件模式时弹出文件选择框，根据插件和数据库类型决定扩展名和说明文字
        String[] ext;
        String extText;
        // A plugin registered for dbType takes precedence over the built-in rules below, both for
        // the filter here and for the extension check after the dialog closes.
        Optional<TabPlugin> optTabPlugin = DesktopApp.pluginManager.getTabPluginByDbType(dbType);
        DbTypeEnum dte = DbTypeEnum.getDbTypeEnum(dbType);

        if (optTabPlugin.isPresent()) {
            ext = optTabPlugin.get().getFileChooserPatterns(dbType).toArray(String[]::new);
            extText = optTabPlugin.get().getFileChooserDescription(dbType);
        } else if (dte == null) {
            // 无 dbType 兜底：显示所有文件
            ext = new String[]{"*.*"};
            extText = "All Files";
        } else {
            // 使用switch表达式简化文件扩展名设置
            ext = switch (dte) {
                // Example: H2File offers only *.mv.db, SQLite offers *.db, *.sqlite and *.sqlite3,
                // and any other known type accepts every file.
                case H2File -> new String[]{"*.mv.db"};
                case SQLite -> new String[]{"*.db", "*.sqlite", "*.sqlite3"};
                default -> new String[]{"*.*"};
            };

            // 使用switch表达式简化文件描述设置
            extText = switch (dte) {
                case H2File -> "H2 Database Files(*.mv.db)";
                case SQLite -> "SQLite Database Files(*.db, *.sqlite, *.sqlite3)";
                default -> "All Files";
            };
        }

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(ResourceBundleHolder.tr("BtnFileChooser"));
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(extText, ext)
        );
        // A save dialog, unlike an open dialog, lets the user type a name that does not exist yet;
        // that file is created further down. Cancelling returns null and leaves the field
        // untouched.
        File file = fileChooser.showSaveDialog(getScene().getWindow());
        if (file == null) {
            return;
        }

        // 尝试验证文件扩展名
        if (optTabPlugin.isPresent()) {
            if (!optTabPlugin.get().validateFileSelection(dbType, file)) {
                fireEvent(new MessageEvent(MessageEvent.ERROR, ResourceBundleHolder.tr("InvalidFileExt")));
                return;
            }
        } else {
            // Reached only when no plugin is registered. The suffix test is case-sensitive, so
            // "app.db" passes for SQLite while "data.h2" fails for H2File; a null or any other
            // type skips the check.
            switch (dte) {
                case H2File -> {
                    if (!file.getName().endsWith(".mv.db")) {
                        fireEvent(new MessageEvent(MessageEvent.ERROR, ResourceBundleHolder.tr("InvalidFileExt")));
                        return;
                    }
                }
                case SQLite -> {
                    if (!file.getName().endsWith(".db") && !file.getName().endsWith(".sqlite") && !file.getName().endsWith(".sqlite3")) {
                        fireEvent(new MessageEvent(MessageEvent.ERROR, ResourceBundleHolder.tr("InvalidFileExt")));
                        return;
                    }
                }
                case null, default -> {
                }
            }
        }

        if (!file.isFile()) {
            // 用户可能选择了一个不存在的文件，尝试创建文件
            try {
                // createNewFile returns false when something already exists at the path; that case
                // is only logged and the path is still taken.
                if (!file.createNewFile()) {
                    log.warn("File already exists: {}", file.getAbsolutePath());
                }
            } catch (IOException e) {
                log.error("Failed to create file: {}", file.getAbsolutePath(), e);
                // A create failure reuses the InvalidFileExt text, prefixed with the absolute
                // path.
                fireEvent(new MessageEvent(MessageEvent.ERROR, file.getAbsolutePath() + " " + ResourceBundleHolder.tr("InvalidFileExt")));
                return;
            }
        }

        // Only a file that passed the extension check and either existed or was just created
        // reaches the field, and it is stored as an absolute path.
        tfFilePath.setText(file.getAbsolutePath());
    }

    /**
     * Checks run in order and stop at the first failure, which fires one ERROR MessageEvent and
     * returns true; false means every check passed. forTest is not used here. Limits: the path
     * must be non-blank and at most 500 characters, so a 501-character path fails; SID and user
     * are optional up to 200 characters, and the password up to 60.
     */
    @Override
    public boolean isInvalid(boolean forTest) {
        /*
            - 文件路径，文本字段
            - SID，SCHEME（SqlServer），文本字段，选填
            - 用户名，文本字段，选填
            - 密码，密码字段，选填
         */
        if (tfFilePath.getText() == null || tfFilePath.getText().isBlank()) {
            log.info("File path is empty");
            fireEvent(new MessageEvent(MessageEvent.ERROR,
                    tfFilePath.getPromptText() + " " + ResourceBundleHolder.tr("FieldEmpty")));
            return true;
        }

        /*
            - 文件路径，文本字段，最大长度500
            - SID，SCHEME（SqlServer），文本字段，选填，最大长度200
            - 用户名，文本字段，选填，最大长度200
            - 密码，密码字段，选填，最大长度60
         */
        if (tfFilePath.getText().length() > 500) {
            log.info("File path is too long");
            fireEvent(new MessageEvent(MessageEvent.ERROR, tfFilePath.getPromptText() + " " +
                    ResourceBundleHolder.tr("FieldTooLong").formatted(500)));
            return true;
        }

        if (tfSid.getText() != null && tfSid.getText().length() > 200) {
            log.info("SID is too long");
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

        return false;
    }

    /**
     * The file path goes into the host field and the port is always 0. Every text value but the
     * password is trimmed, and null becomes an empty string. The save-password flag is stored as "1"
     * or "0".
     */
    @Override
    public void fillDbCfg(DbCfg dbCfg) {
        String name = tfName.getText();
        String filePath = tfFilePath.getText();
        String sid = tfSid.getText();
        String user = tfUser.getText();
        String passwd = tfPwd.getText();

        dbCfg.setDbName(name != null ? name.trim() : "");
        dbCfg.setDbHost(filePath != null ? filePath.trim() : "");
        dbCfg.setDbPort(0);
        dbCfg.setDbSid(sid != null ? sid.trim() : "");
        dbCfg.setDbUser(user != null ? user.trim() : "");
        dbCfg.setDbPwd(passwd != null ? passwd : "");
        dbCfg.setDbSavePwd(cbSavePwd.isSelected() ? "1" : "0");
        dbCfg.setDbKeepAlive(spinKeepAlive.getValue());
        dbCfg.setDbOpt(getDbOpt());
    }

    @Override
    public String getHost() {
        // Returns the raw field text untrimmed, whereas fillDbCfg trims the path before storing
        // it.
        return tfFilePath.getText();
    }

    @Override
    public int getPort() {
        // 文件类型数据库没有端口
        return 0;
    }

    @Override
    public void bindBusy(SimpleBooleanProperty showBusyMsg) {
        super.bindBusy(showBusyMsg);
        // Once bound, the disable state of the path field and the picker button follows the busy
        // flag and can no longer be set directly.
        tfFilePath.disableProperty().bind(showBusyMsg);
        btnFileChooser.disableProperty().bind(showBusyMsg);
    }

}
