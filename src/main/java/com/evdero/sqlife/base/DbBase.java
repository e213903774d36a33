/*
 * Serves as a tab's content and holds one connection. connect builds a fresh JdbcAdapter from
 * dbCfg, opens it on a BreakableFuture and, back on the FX thread, records CONNECTED or
 * DISCONNECTED together with a status text. The tab stays unclosable during the attempt. reconnect
 * closes the previous adapter first, and restoreState reconnects only when the state is CONNECTED.
 */
package com.evdero.sqlife.base;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.dto.DbCfg;
import com.evdero.common.io.BreakableFuture;
import com.evdero.sqlife.event.MessageEvent;
import com.evdero.web.base.JdbcAdapter;

import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * A connection tab's content: opens its JdbcAdapter and shows the outcome on a status line.
 */
@Slf4j
public class DbBase extends VBox implements Base {

    /**
     * A random UUID is made for each instance, independent of the DbCfg, so two tabs on the same
     * config still get different ids.
     */
    @Getter
    private final String sessionId = UUID.randomUUID().toString();
    @Getter
    @Setter
    private DbCfg dbCfg;
    /**
     * Null until connect is first called; after that it always points to the adapter of the latest
     * attempt.
     */
    @Getter
    private JdbcAdapter dialect;
    /**
     * The public setter lets outside code set the state that restoreState checks.
     */
    @Setter
    private State state = State.DISCONNECTED;
    private final SimpleBooleanProperty closable = new SimpleBooleanProperty(true);
    private final Label lblStatus = new Label();

    public DbBase(DbCfg dbCfg) {
        this.dbCfg = dbCfg;
        setPadding(new Insets(8));
        getChildren().add(lblStatus);
    }

    @Override
    public SimpleBooleanProperty getClosableProperty() {
        return closable;
    }

    /**
     * The tab can't be closed while connecting; a failure is shown and sent as an ERROR message.
     */
    @Override
    public BreakableFuture<Void> connect() {
        closable.set(false);
        lblStatus.setText(ResourceBundleHolder.tr("Connecting"));
        JdbcAdapter adapter = new JdbcAdapter(dbCfg);
        // The adapter is stored before the attempt starts, so getDialect already returns it while
        // it is still opening.
        dialect = adapter;
        BreakableFuture<Void> future = new BreakableFuture<>(() -> {
            adapter.open();
            return null;
        });
        // The callback runs on the worker thread, so runLater moves back to the FX thread;
        // closable is reset on both outcomes, so a failed tab can still be closed.
        future.whenComplete((v, e) -> Platform.runLater(() -> {
            closable.set(true);
            if (e == null) {
                state = State.CONNECTED;
                lblStatus.setText(ResourceBundleHolder.tr("ConnectedTo").formatted(adapter.getUrl()));
            } else {
                log.error("Connect failed: {}", dbCfg.getDbHost(), e);
                state = State.DISCONNECTED;
                lblStatus.setText(e.getMessage());
                // The event bubbles from this node up to the window root, whose handler shows it
                // in red on the message line.
                fireEvent(new MessageEvent(MessageEvent.ERROR, e.getMessage()));
            }
        }));
        return future;
    }

    @Override
    public void reconnect() {
        if (dialect != null) {
            // The old connection is closed before a new adapter replaces the reference; close
            // returns early when the adapter never connected.
            dialect.close();
        }
        connect();
    }

    /**
     * Connects again when the stored state is CONNECTED.
     */
    @Override
    public void restoreState() {
        if (state == State.CONNECTED) {
            reconnect();
        }
    }
}
