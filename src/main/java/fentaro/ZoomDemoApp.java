/*
 * Demonstrates zooming a JavaFX Group inside a ColoredScrollPane: an ellipse with equal radii is
 * scaled by minus and plus buttons placed on either side of a BorderPane with a red background.
 */
package fentaro;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.stage.Stage;

public final class ZoomDemoApp extends Application {
    @Override
    public final void start( Stage stage ) {
        Group root = new Group();

        Ellipse ellipse = new Ellipse( 100, 100 );
        root.getChildren().add( ellipse );
        // Only the x scale is set at first, so the ellipse starts twice as wide as it is tall.
        root.setScaleX( 2 );

        BorderPane borderPane = new BorderPane();
        borderPane.setBackground( new Background(
            new BackgroundFill( Color.RED, CornerRadii.EMPTY, Insets.EMPTY ) ) );

        ColoredScrollPane scrollPane = new ColoredScrollPane( Color.WHITE );
        scrollPane.setPaddedContent( root, 50 );
        borderPane.setCenter( scrollPane );

        Button zoomOutButton = new Button( "-" );
        borderPane.setLeft( zoomOutButton );
        zoomOutButton.setOnAction( event -> {
            // Both scales are multiplied by 0.8, keeping their ratio: from 2 by 1, one press gives
            // 1.6 by 0.8.
            root.setScaleX( root.getScaleX() * 0.8 );
            root.setScaleY( root.getScaleY() * 0.8 );
        } );

        Button zoomInButton = new Button( "+" );
        borderPane.setRight( zoomInButton );
        zoomInButton.setOnAction( event -> {
            // 1.2 is not the inverse of 0.8, so one press of each button leaves the scale at 0.96
            // of where it was.
            root.setScaleX( root.getScaleX() * 1.2 );
            root.setScaleY( root.getScaleY() * 1.2 );
        } );

        stage.setScene( new Scene( borderPane ) );
        stage.show();
    }

    public static void main( final String[] args ) {
        // launch creates this Application and calls start on the JavaFX application thread.
        launch( args );
    }
}
