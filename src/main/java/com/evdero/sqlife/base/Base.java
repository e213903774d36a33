/*
 * Contract for a database session shown in a tab: configuration, state, connecting through a
 * BreakableFuture, reconnecting and restoring, plus a closable flag, session id, dialect and
 * in-place tab renaming.
 */
package com.evdero.sqlife.base;

import com.evdero.common.dto.DbCfg;
import com.evdero.common.io.BreakableFuture;
import com.evdero.sqlife.event.ViewEvent;
import com.evdero.web.base.JdbcAdapter;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;

public interface Base extends Recoverable {

    void setDbCfg(DbCfg _dbCfg);

    void setState(State _state);

    SimpleBooleanProperty getClosableProperty();

    BreakableFuture<Void> connect();

    void reconnect();

    void restoreState();

    /**
     * Swaps the tab's Label graphic for a TextField seeded with its text; the graphic must be a
     * Label or the cast fails.
     */
    default void renameBase(Tab _tab) {
        Label lbl = (Label) _tab.getGraphic();
        TextField txtF = new TextField(lbl.getText());
        txtF.onKeyPressedProperty().set(event -> {
            if ("Enter".equals(event.getCode().getName())) {
                // Blank input keeps the old name, yet the label is still put back and CHANGED
                // still fires.
                if (!txtF.getText().isBlank()) {
                    lbl.setText(txtF.getText().trim());
                }
                _tab.setGraphic(lbl);
                _tab.getTabPane().fireEvent(new ViewEvent(ViewEvent.CHANGED));
            }
        });

        txtF.focusedProperty().addListener((obs, oldV, newV) -> {
            // The graphic check stops a second commit when focus leaves after Enter has already
            // put the Label back.
            if (!newV && _tab.getGraphic() == txtF) {
                if (!txtF.getText().isBlank()) {
                    lbl.setText(txtF.getText().trim());
                }
                _tab.setGraphic(lbl);
                _tab.getTabPane().fireEvent(new ViewEvent(ViewEvent.CHANGED));
            }
        });

        _tab.setGraphic(txtF);
        txtF.requestFocus();
    }

    String getSessionId();

    DbCfg getDbCfg();

    JdbcAdapter getDialect();
}
