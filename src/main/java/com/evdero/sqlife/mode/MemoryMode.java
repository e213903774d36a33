/*
 * Gives a connection form for in-memory databases, where the only location is a database name kept
 * in the SID slot of DbCfg. The host is stored as the fixed prefix "mem:" and the port as 0, while
 * getHost joins that prefix with the typed name. isInvalid checks the name and the field lengths,
 * and fillDbCfg copies the fields into a DbCfg.
 */
package com.evdero.sqlife.mode;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.dto.DbCfg;
import com.evdero.sqlife.UIUtil;
import com.evdero.sqlife.base.AbstractConnectMode;
import com.evdero.sqlife.event.MessageEvent;

import java.io.IOException;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * 数据库模式 - 内存
 */
@Slf4j
public class MemoryMode extends AbstractConnectMode {

    @FXML
    private CustomTextField tfDbName;
    @Setter
    private String dbType;

    public MemoryMode() {
        // Root and controller are both this object, so the FXML nodes and @FXML fields land on
        // this control; a load failure is only logged.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("memory-mode.fxml"), ResourceBundleHolder.bundle);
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
        // Runs after FXML injection, so tfDbName exists when its clear button is attached.
        super.initialize();
        // 设置输入框右侧内置一个 CLEAR 删除按钮
        UIUtil.setupClearButtonField(tfDbName);
    }

    @Override
    public void applyDbType(String dbType) {
        this.dbType = dbType;
    }

    @Override
    public void selectDbCfg(DbCfg dbCfg) {
        // Fills the shared fields directly instead of calling super.selectDbCfg, reading the
        // database name back from the SID slot, and then calls loadDefaultOpts.
        tfName.setText(dbCfg.getDbName());
        tfDbName.setText(dbCfg.getDbSid());
        tfUser.setText(dbCfg.getDbUser());
        tfPwd.setText(dbCfg.getDbPwd());
        // Only "1" checks the box; null or any other value leaves it unchecked.
        cbSavePwd.setSelected("1".equals(dbCfg.getDbSavePwd()));
        spinKeepAlive.getValueFactory().setValue(dbCfg.getDbKeepAlive());
        this.dbType = dbCfg.getDbType();
        loadDefaultOpts();
    }

    @Override
    public void clear() {
        super.clear();
        tfDbName.clear();
    }

    /**
     * Checks stop at the first failure, which fires one ERROR message and returns true; forTest is
     * not used. The name is required, from 1 to 200 characters, the user is optional up to 200,
     * and the password up to 60.
     */
    @Override
    public boolean isInvalid(boolean forTest) {
        /*
            - 数据库名，文本字段
            - 用户名，文本字段，选填
            - 密码，密码字段，选填
         */
        if (tfDbName.getText() == null || tfDbName.getText().isBlank()) {
            log.info("Database name is empty");
            fireEvent(new MessageEvent(MessageEvent.ERROR,
                    tfDbName.getPromptText() + " " + ResourceBundleHolder.tr("FieldEmpty")));
            return true;
        }

        /*
            - 数据名，文本字段，最大长度200
            - 用户名，文本字段，选填，最大长度200
            - 密码，密码字段，选填，最大长度60
         */
        if (tfDbName.getText().length() > 200) {
            log.info("Database name is too long");
            fireEvent(new MessageEvent(MessageEvent.ERROR, tfDbName.getPromptText() + " " +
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

    @Override
    public void fillDbCfg(DbCfg dbCfg) {
        String name = tfName.getText();
        String dbName = tfDbName.getText();
        String user = tfUser.getText();
        String passwd = tfPwd.getText();

        dbCfg.setDbName(name != null ? name.trim() : "");
        // The stored host is only the prefix and the name lives in the SID, e.g. name "cache" is
        // saved as host "mem:" and SID "cache".
        dbCfg.setDbHost("mem:");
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
        // 内存数据库以 mem: 前缀加数据库名作为主机
        return "mem:" + tfDbName.getText();
    }

    @Override
    public int getPort() {
        // 内存数据库没有端口
        return 0;
    }

    @Override
    public void bindBusy(SimpleBooleanProperty showBusyMsg) {
        super.bindBusy(showBusyMsg);
        // Once bound, the name field follows the busy flag and can no longer be enabled directly.
        tfDbName.disableProperty().bind(showBusyMsg);
    }

}
