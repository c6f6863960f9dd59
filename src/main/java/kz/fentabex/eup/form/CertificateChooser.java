/*
 * Shows a modal JavaFX window where the user picks a PKCS#12 or JKS key store file and types its
 * password, writing both into the supplied StorageInfo for the caller to read once the window
 * closes. createDialog builds the stage and its root VBox, lays out a two-column grid, wires the
 * controls to the StorageInfo and then blocks. The file button writes the container path, and the
 * submit button writes the password and closes the window only when both values are present.
 */
package kz.fentabex.eup.form;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import kz.gov.pki.knca.BundleLog;
import kz.fentabex.eup.model.FileExtension;
import kz.fentabex.eup.model.StorageInfo;

public class CertificateChooser {

    private Font font = new Font("Arial", 15);

    /**
     * Blocks until the window closes; any exception while building or showing it is logged and not
     * rethrown, so the caller only sees whatever StorageInfo holds afterwards.
     */
    public void createDialog(StorageInfo storageInfo) {
        try {
            Stage stage = new Stage();

            // Must run first: it creates the scene on the stage and returns the VBox that the grid
            // is added into.
            VBox vBox = buildStage(stage);
            GridPane gridPane = createFormPane();
            addUIControls(gridPane, stage, storageInfo);
            vBox.getChildren().addAll(gridPane);

            // showAndWait must be called on the JavaFX application thread, and it returns only
            // after close() or the user closing the window.
            stage.showAndWait();
        } catch (Exception e) {
            BundleLog.LOG.error("CreateDialog", e);
        }
    }

    private GridPane createFormPane() {
        GridPane gridPane = new GridPane();

        gridPane.setAlignment(Pos.CENTER);
        gridPane.setPadding(new Insets(1, 1, 1, 1));
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        // Arguments are min, preferred and max width: the label column stays at 150 and
        // right-aligns its labels, while the field column starts at 200 and takes any extra width.
        ColumnConstraints columnOneConstraints = new ColumnConstraints(150, 150, Double.MAX_VALUE);
        columnOneConstraints.setHalignment(HPos.RIGHT);

        ColumnConstraints columnTwoConstraints = new ColumnConstraints(200, 200, Double.MAX_VALUE);
        columnTwoConstraints.setHgrow(Priority.ALWAYS);

        gridPane.getColumnConstraints().addAll(columnOneConstraints, columnTwoConstraints);

        return gridPane;
    }

    private void addUIControls(GridPane gridPane, Stage stage, StorageInfo storageInfo) {
        Label headerLabel = new Label("Заң көмегі");
        headerLabel.setFont(Font.font("Arial", FontWeight.BOLD, 24));
        // Column 0, row 0, spanning two columns and one row so the header centres across the whole
        // form.
        gridPane.add(headerLabel, 0, 0, 2, 1);
        GridPane.setHalignment(headerLabel, HPos.CENTER);
        GridPane.setMargin(headerLabel, new Insets(10, 0, 5, 0));

        Label subHeaderLabel = new Label("Выберите сертификат для подписи");
        subHeaderLabel.setFont(Font.font("Arial", FontWeight.BLACK, 12));
        gridPane.add(subHeaderLabel, 0, 1, 2, 1);
        GridPane.setHalignment(subHeaderLabel, HPos.CENTER);
        GridPane.setMargin(subHeaderLabel, new Insets(0, 0, 10, 0));

        Label nameLabel = new Label("Путь к файлу");
        gridPane.add(nameLabel, 0, 2);

        TextField containerField = new TextField();
        // Disabled so the path can only come from the file chooser, keeping the field and
        // storageInfo in step.
        containerField.setDisable(true);

        Button fileBtn = new Button("Выбрать...");
        fileBtn.setOnAction(event -> {
            File f = getFile("", FileExtension.pkcs12, stage);
            if (f != null) {
                containerField.setText(f.getPath());
                // The container is stored as soon as a file is picked, independent of submitting,
                // so it remains set even if the window is then closed without signing.
                storageInfo.setContainer(f.getPath());
            }
        });

        HBox hb = new HBox();
        hb.setSpacing(1);
        hb.getChildren().addAll(containerField, fileBtn);
        HBox.setHgrow(containerField, Priority.ALWAYS);
        gridPane.add(hb, 1, 2);

        Label passwordLabel = new Label("Пароль");
        gridPane.add(passwordLabel, 0, 3);

        PasswordField passwordField = new PasswordField();
        gridPane.add(passwordField, 1, 3);

        Button submitButton = new Button("Подписать");
        // Lets Enter in the password field trigger the same check as clicking.
        submitButton.setDefaultButton(true);
        submitButton.setPrefWidth(100);
        gridPane.add(submitButton, 0, 4, 2, 1);
        GridPane.setHalignment(submitButton, HPos.CENTER);
        GridPane.setMargin(submitButton, new Insets(10, 0, 10, 0));

        submitButton.setOnAction(event -> {
            // The password is stored only when the form is complete, so a window closed after the
            // alert leaves it unchanged.
            if (storageInfo.getContainer() == null || storageInfo.getContainer().isEmpty()
                    || passwordField.getText() == null || passwordField.getText().isEmpty()) {
                // The alert is non-blocking and the dialog stays open, so the user can correct the
                // input and submit again.
                showAlert(Alert.AlertType.ERROR, stage, "Внимание", "Необходимо указать сертификат и пароль");
            } else {
                storageInfo.setPassword(passwordField.getText());
                stage.close();
            }
        });
    }

    private File getFile(String initialFilePath, FileExtension fileExtension, Stage stage) {
        FileChooser fileChooser = new FileChooser();
        // The all value adds no filter, so every file is listed; any other value adds exactly one
        // filter built from its description and patterns.
        if (fileExtension != null && !fileExtension.equals(FileExtension.all))
        {
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(fileExtension.getDesc(), fileExtension.getExts());
            fileChooser.getExtensionFilters().add(extFilter);
        }
        if (initialFilePath != null && !initialFilePath.trim().isEmpty()) {
            File initialDir = new File(initialFilePath);
            // The initial directory is applied only when the path exists; otherwise the chooser
            // opens at its default location.
            if (Files.exists(initialDir.toPath())) {
                fileChooser.setInitialDirectory(initialDir);
            }
        }
        fileChooser.setTitle("Выбрать...");

        // Returns null if the user cancels, which the button handler ignores.
        return fileChooser.showOpenDialog(stage);
    }

    private VBox buildStage(Stage stage) throws IOException {
        stage.setAlwaysOnTop(true);
        // try-with-resources closes the stream after the Image has read it.
        try (InputStream icon = getClass().getResourceAsStream("/favicon.png")) {
            stage.getIcons().add(new Image(icon));
        }
        stage.setTitle("Zan Komegi");

        VBox vbox = new VBox();
        vbox.setSpacing(5);
        vbox.setPadding(new Insets(10, 10, 10, 10));

        BorderPane borderPane = new BorderPane();
        // The margin is a BorderPane layout constraint on the VBox, so it takes effect once the
        // VBox is the centre child.
        BorderPane.setMargin(vbox, new Insets(20, 5, 15, 5));
        borderPane.setCenter(vbox);

        // Fixed 500 by 250 scene; with resizing disabled the grid must fit this size.
        Scene scene = new Scene(borderPane, 500, 250);
        stage.setScene(scene);
        stage.setResizable(false);
        stage.centerOnScreen();

        return vbox;
    }

    private void showAlert(Alert.AlertType alertType, Window owner, String title, String message) {
        Alert alert = new Alert(alertType);

        alert.setTitle(title);
        // A null header drops the default header area so only the message text is shown.
        alert.setHeaderText(null);
        alert.setContentText(message);

        // Owning the alert by the dialog window places it relative to that window.
        alert.initOwner(owner);
        alert.show();
    }
}
