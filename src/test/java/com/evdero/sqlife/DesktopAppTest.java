/*
 * Drives a real DesktopApp window on the FX thread through FxTestSupport.onFx. It chooses H2Mem,
 * tests once with an empty name and once with "app", connects, and then renames the tab by double
 * click and Enter. Nodes are found by their index in root and bar, so the test depends on
 * DesktopApp's layout order. Background results are awaited by polling.
 */
package com.evdero.sqlife;

import com.evdero.common.constant.DbTypeEnum;
import com.evdero.sqlife.base.DbBase;

import java.util.concurrent.Callable;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static com.evdero.common.ResourceBundleHolder.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The window as a user drives it: Test, Connect, rename.
 */
class DesktopAppTest {

    /**
     * Checks the condition on the FX thread up to 200 times, 50 ms apart, about 10 seconds, then
     * asserts once more, so a timeout fails as an assertion.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !FxTestSupport.onFx(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(FxTestSupport.onFx(condition));
    }

    @Test
    @SuppressWarnings("unchecked")
    void testConnectAndRenameFromTheWindow() throws Exception {
        // The Stage must be created and started on the FX thread, so the whole setup runs inside
        // onFx.
        VBox root = FxTestSupport.onFx(() -> {
            Stage stage = new Stage();
            new DesktopApp().start(stage);
            return (VBox) stage.getScene().getRoot();
        });
        HBox bar = (HBox) root.getChildren().get(0);
        Button btnTest = (Button) bar.getChildren().get(2);
        Label message = (Label) root.getChildren().get(2);
        TabPane tabPane = (TabPane) root.getChildren().get(3);

        FxTestSupport.onFx(() -> {
            ((ComboBox<DbTypeEnum>) bar.getChildren().get(1)).setValue(DbTypeEnum.H2Mem);
            btnTest.fire();
            // Validation fails before any thread starts, so the message is already set and needs
            // no waiting.
            assertEquals(tr("PromptDbName") + " " + tr("FieldEmpty"), message.getText());
            ((TextField) root.lookup("#tfDbName")).setText("app");
            btnTest.fire();
            return null;
        });
        // The second Test finishes on a worker thread and posts its message later, hence the
        // await.
        await(() -> tr("TestSucceeded").formatted("mem:app").equals(message.getText()));

        FxTestSupport.onFx(() -> {
            ((Button) bar.getChildren().get(3)).fire();
            return null;
        });
        Tab tab = tabPane.getTabs().get(0);
        DbBase base = (DbBase) tab.getContent();
        // closable becomes true again once the attempt ends, and a non-null connection shows that
        // it succeeded.
        await(() -> base.getClosableProperty().get() && base.getDialect().getConnection() != null);
        Label title = (Label) tab.getGraphic();
        TextField editor = FxTestSupport.onFx(() -> {
            assertEquals("", ((TextField) root.lookup("#tfDbName")).getText());
            assertEquals("mem:app", title.getText());
            // The leading and trailing spaces are trimmed, and the CHANGED handler copies the new
            // title into the DbCfg name.
            return rename(tab, " Renamed ");
        });
        assertEquals("Renamed", title.getText());
        assertEquals("Renamed", base.getDbCfg().getDbName());
        // the editor that was taken away loses its focus on a later pulse, as between two clicks
        await(() -> !editor.isFocused());
        // A blank rename puts the same Label back with its old text.
        FxTestSupport.onFx(() -> rename(tab, "  "));
        assertEquals(title, tab.getGraphic());
        assertEquals("Renamed", title.getText());
    }

    /**
     * Double-clicks the tab's title, types the text into the editor and presses Enter.
     */
    private static TextField rename(Tab tab, String text) {
        // A synthetic MOUSE_CLICKED event with click count 2 reaches the label's handler, which
        // puts the editor TextField in as the tab's graphic.
        tab.getGraphic().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null));
        TextField editor = (TextField) tab.getGraphic();
        editor.setText(text);
        editor.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        return editor;
    }
}
