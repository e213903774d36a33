package com.evdero.sqlife;

import javafx.scene.Cursor;
import javafx.scene.control.Button;

import org.controlsfx.control.textfield.CustomTextField;

public class UIUtil {

    /**
     * Puts a button at the field's right that empties it, shown while the field has text.
     */
    public static void setupClearButtonField(CustomTextField field) {
        Button btnClear = new Button("✕");
        btnClear.setFocusTraversable(false);
        btnClear.setCursor(Cursor.DEFAULT);
        btnClear.setStyle("-fx-background-color: transparent; -fx-padding: 0 4 0 4;");
        btnClear.visibleProperty().bind(field.textProperty().isNotEmpty());
        btnClear.setOnAction(event -> field.clear());
        field.setRight(btnClear);
    }
}
