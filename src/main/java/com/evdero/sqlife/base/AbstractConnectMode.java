/*
 * Serves as the base of the connection forms. FXML injects the shared fields, while each subclass
 * handles validation, type, host and port and fills a DbCfg. This class copies a saved DbCfg into
 * the fields, empties them, and ties their disabled state to an outside busy flag. clear and
 * bindBusy allow tfSid to be null.
 */
package com.evdero.sqlife.base;

import com.evdero.common.dto.DbCfg;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * 数据库模式 - 连接表单的公共部分。Each form loads its FXML with itself as fx:root; tfSid is only
 * in the file and folder forms.
 */
public abstract class AbstractConnectMode extends GridPane {

    @FXML
    protected TextField tfName;
    @FXML
    protected TextField tfSid;
    @FXML
    protected TextField tfUser;
    @FXML
    protected PasswordField tfPwd;
    @FXML
    protected CheckBox cbSavePwd;
    @FXML
    protected Spinner<Integer> spinKeepAlive;
    @FXML
    protected TextField tfOpts;

    @FXML
    protected void initialize() {
        // Runs after injection: keep-alive runs from 0 to 3600 with a start value of 0, the same
        // value clear() restores.
        spinKeepAlive.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 3600, 0));
    }

    public abstract void applyDbType(String dbType);

    public abstract boolean isInvalid(boolean forTest);

    public abstract void fillDbCfg(DbCfg dbCfg);

    public abstract String getHost();

    public abstract int getPort();

    public void selectDbCfg(DbCfg dbCfg) {
        tfName.setText(dbCfg.getDbName());
        tfSid.setText(dbCfg.getDbSid());
        tfUser.setText(dbCfg.getDbUser());
        tfPwd.setText(dbCfg.getDbPwd());
        // Comparing from the constant side means a null dbSavePwd leaves the box unchecked; only
        // "1" checks it.
        cbSavePwd.setSelected("1".equals(dbCfg.getDbSavePwd()));
        spinKeepAlive.getValueFactory().setValue(dbCfg.getDbKeepAlive());
        // The saved dbOpt is not copied; the options field goes back to its default, as in
        // clear().
        loadDefaultOpts();
    }

    public void clear() {
        tfName.clear();
        if (tfSid != null) {
            tfSid.clear();
        }
        tfUser.clear();
        tfPwd.clear();
        cbSavePwd.setSelected(false);
        spinKeepAlive.getValueFactory().setValue(0);
        loadDefaultOpts();
    }

    /**
     * After binding, calling setDisable on these fields directly fails, because JavaFX rejects
     * setting a bound property; disabling is controlled only through the flag.
     */
    public void bindBusy(SimpleBooleanProperty showBusyMsg) {
        tfName.disableProperty().bind(showBusyMsg);
        if (tfSid != null) {
            tfSid.disableProperty().bind(showBusyMsg);
        }
        tfUser.disableProperty().bind(showBusyMsg);
        tfPwd.disableProperty().bind(showBusyMsg);
        cbSavePwd.disableProperty().bind(showBusyMsg);
        spinKeepAlive.disableProperty().bind(showBusyMsg);
        tfOpts.disableProperty().bind(showBusyMsg);
    }

    /**
     * The options text, appended as it is to the connection URL.
     */
    public String getDbOpt() {
        return tfOpts.getText();
    }

    /**
     * The default options are none: the options field is emptied.
     */
    protected void loadDefaultOpts() {
        // Both selectDbCfg and clear end here, so a subclass that overrides this method sets the
        // options for both paths.
        tfOpts.clear();
    }
}
