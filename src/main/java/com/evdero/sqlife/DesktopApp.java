/*
 * Builds the main window and wires its parts together. A type combo swaps the matching connection
 * form into view. Test opens and closes a throwaway JdbcAdapter off the FX thread, and Connect
 * adds a tab whose DbBase connects itself. One busy property disables both buttons and every form
 * field while a test runs. MessageEvents fired by forms or bases bubble up to the root, which
 * shows them on the message line. Selecting a tab loads its DbCfg back into the form.
 */
package com.evdero.sqlife;

import com.evdero.common.ResourceBundleHolder;
import com.evdero.common.constant.DbTypeEnum;
import com.evdero.common.dto.DbCfg;
import com.evdero.common.io.BreakableFuture;
import com.evdero.sqlife.base.AbstractConnectMode;
import com.evdero.sqlife.base.Base;
import com.evdero.sqlife.base.DbBase;
import com.evdero.sqlife.event.MessageEvent;
import com.evdero.sqlife.event.ViewEvent;
import com.evdero.sqlife.mode.FileMode;
import com.evdero.sqlife.mode.FolderMode;
import com.evdero.sqlife.mode.MemoryMode;
import com.evdero.sqlife.plugin.PluginManager;
import com.evdero.web.base.JdbcAdapter;

import java.util.EnumMap;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

/**
 * The program's start: a connection form for the chosen database type, Test and Connect, a
 * message line and the connection tabs.
 */
@Slf4j
public class DesktopApp extends Application {

    /**
     * Initialised once when the class loads, so the ServiceLoader scan for TabPlugins runs a
     * single time for the whole program.
     */
    public static PluginManager pluginManager = new PluginManager();

    /**
     * H2File and SQLite map to the same FileMode instance, so switching between those two types
     * shows the same form node with the same fields.
     */
    private final Map<DbTypeEnum, AbstractConnectMode> modes = new EnumMap<>(DbTypeEnum.class);
    private final ComboBox<DbTypeEnum> cbDbType = new ComboBox<>();
    private final SimpleBooleanProperty busy = new SimpleBooleanProperty(false);
    private final Label lblMessage = new Label();
    private final TabPane tabPane = new TabPane();

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) {
        FileMode fileMode = new FileMode();
        modes.put(DbTypeEnum.H2File, fileMode);
        modes.put(DbTypeEnum.SQLite, fileMode);
        modes.put(DbTypeEnum.HSQLDB, new FolderMode());
        modes.put(DbTypeEnum.H2Mem, new MemoryMode());
        // values() holds fileMode twice; binding it a second time to the same property changes
        // nothing.
        modes.values().forEach(mode -> mode.bindBusy(busy));

        StackPane formPane = new StackPane();
        cbDbType.getItems().setAll(DbTypeEnum.values());
        // The listener is registered before the first setValue below, so the initial H2File choice
        // already puts its form into the pane; setAll replaces the previous form instead of
        // stacking forms.
        cbDbType.valueProperty().addListener((obs, oldV, newV) -> {
            formPane.getChildren().setAll(modes.get(newV));
            modes.get(newV).applyDbType(newV.getCode());
        });
        cbDbType.setValue(DbTypeEnum.H2File);

        Button btnTest = new Button(ResourceBundleHolder.tr("BtnTest"));
        btnTest.setOnAction(event -> onTest());
        btnTest.disableProperty().bind(busy);
        Button btnConnect = new Button(ResourceBundleHolder.tr("BtnConnect"));
        btnConnect.setOnAction(event -> onConnect());
        btnConnect.disableProperty().bind(busy);

        // Setting the combo fires the listener above and swaps the form in, so currentMode() must
        // be read only after setValue to get the form for the tab's type; a null tab, as when the
        // last tab closes, is ignored.
        tabPane.getSelectionModel().selectedItemProperty().addListener((obs, oldV, tab) -> {
            if (tab != null) {
                DbCfg dbCfg = ((Base) tab.getContent()).getDbCfg();
                cbDbType.setValue(DbTypeEnum.getDbTypeEnum(dbCfg.getDbType()));
                currentMode().selectDbCfg(dbCfg);
            }
        });
        // A rename fires CHANGED on the pane: each tab's title goes back into its DbCfg name.
        tabPane.addEventHandler(ViewEvent.CHANGED, event -> tabPane.getTabs().forEach(tab -> {
            // Only Label graphics are copied back; a tab whose graphic is currently an editor
            // TextField keeps its old name.
            if (tab.getGraphic() instanceof Label lbl) {
                ((Base) tab.getContent()).getDbCfg().setDbName(lbl.getText());
            }
        }));

        HBox bar = new HBox(8, new Label(ResourceBundleHolder.tr("LblDbType")), cbDbType, btnTest, btnConnect);
        // The order of the children matters: DesktopAppTest finds the bar, message line and tab
        // pane by the indices 0, 2 and 3.
        VBox root = new VBox(8, bar, formPane, lblMessage, tabPane);
        root.setPadding(new Insets(8));
        VBox.setVgrow(tabPane, Priority.ALWAYS);
        // Events fired by any descendant bubble up to these handlers; INFO uses an empty style,
        // which also clears the red left behind by an earlier ERROR.
        root.addEventHandler(MessageEvent.ERROR, event -> showMessage(event, "-fx-text-fill: red;"));
        root.addEventHandler(MessageEvent.INFO, event -> showMessage(event, ""));

        stage.setTitle(ResourceBundleHolder.tr("AppTitle"));
        stage.setScene(new Scene(root, 800, 700));
        stage.show();
    }

    private AbstractConnectMode currentMode() {
        return modes.get(cbDbType.getValue());
    }

    /**
     * The type is set after the form fills the config, so the combo's code replaces whatever
     * fillDbCfg may have written into dbType.
     */
    private DbCfg newDbCfg(AbstractConnectMode mode) {
        DbCfg dbCfg = new DbCfg();
        mode.fillDbCfg(dbCfg);
        dbCfg.setDbType(cbDbType.getValue().getCode());
        return dbCfg;
    }

    private void showMessage(MessageEvent event, String style) {
        lblMessage.setStyle(style);
        lblMessage.setText(event.getMessage());
    }

    /**
     * Opens and closes a connection off the FX thread; the outcome goes out as INFO or ERROR.
     */
    private void onTest() {
        AbstractConnectMode mode = currentMode();
        // An invalid form stops here, before busy is set, so the buttons stay enabled.
        if (mode.isInvalid(true)) {
            return;
        }
        JdbcAdapter adapter = new JdbcAdapter(newDbCfg(mode));
        // The host is read on the FX thread now, so the worker thread touches only the adapter and
        // never a form field.
        String host = mode.getHost();
        busy.set(true);
        // The finally block closes the adapter even when open throws; close returns at once when
        // no connection was made.
        new BreakableFuture<Void>(() -> {
            try {
                adapter.open();
            } finally {
                adapter.close();
            }
            return null;
        }).whenComplete((v, e) -> Platform.runLater(() -> {
            busy.set(false);
            mode.fireEvent(e == null
                    ? new MessageEvent(MessageEvent.INFO, ResourceBundleHolder.tr("TestSucceeded").formatted(host))
                    : new MessageEvent(MessageEvent.ERROR, e.getMessage()));
        }));
    }

    private void onConnect() {
        AbstractConnectMode mode = currentMode();
        if (mode.isInvalid(false)) {
            return;
        }
        DbCfg dbCfg = newDbCfg(mode);
        // A blank name falls back to the host, which is why DesktopAppTest sees "mem:app" as the
        // tab title.
        if (dbCfg.getDbName().isBlank()) {
            dbCfg.setDbName(mode.getHost());
        }
        DbBase base = new DbBase(dbCfg);
        Label title = new Label(dbCfg.getDbName());
        // The tab gets no text and a Label as its graphic, so the title is a node that takes
        // double clicks and can be swapped for an editor.
        Tab tab = new Tab(null, base);
        tab.setGraphic(title);
        title.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                base.renameBase(tab);
            }
        });
        // The binding keeps the tab from closing while DbBase is still connecting.
        tab.closableProperty().bind(base.getClosableProperty());
        tab.setOnClosed(event -> base.getDialect().close());
        tabPane.getTabs().add(tab);
        // Selecting the tab fires the selection listener, which refills the form from dbCfg;
        // clear() at the end then empties it, and DesktopAppTest checks that the name field ends
        // up empty.
        tabPane.getSelectionModel().select(tab);
        // connect returns at once; success or failure is reported later on the FX thread.
        base.connect();
        mode.clear();
    }
}
