/*
 * Fetches the current Version over HTTP with Retrofit, parsing XML through XmlBodyConverter, and
 * keeps it in a static field shared by all checkers. On success the result is stored on the JavaFX
 * application thread through Platform.runLater before onVersionLoaded runs; failures are only
 * passed to Log.
 */
package fentaro;

import de.selvira.fentaro.version.Version;

import javafx.application.Platform;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VersionChecker implements Callback {

    public static Version currentVersion;

    private void requestVersion() {
        // A cached version skips the request, and onVersionLoaded then runs directly on the
        // calling thread.
        if( VersionChecker.currentVersion == null ) {
            new RestAdapter.Builder()
                .setLogLevel( RestAdapter.LogLevel.BASIC )
                .setEndpoint( System.getProperty( "fentaro.version.endpoint", "http://www.vendor.example" ) )
                .setConverter( new XmlBodyConverter() )
                .build()
                .create( VersionApi.class ).fetchVersion( this );
        } else {
            this.onVersionLoaded( VersionChecker.currentVersion );
        }
    }

    /** do something with the {@link Version} once it is loaded */
    public void onVersionLoaded( Version version ) {
    }

    @Override
    public void success( Object version, Response response ) {
        // The cast assumes the converter produced a Version for this callback.
        Platform.runLater( () -> this.applyVersion( (Version) version ) );
    }

    private void applyVersion( Version result ) {
        VersionChecker.currentVersion = result;
        System.out.println( "reading Fentaro version" );
        // A null result is still stored, so a later requestVersion finds no cached version and
        // requests again.
        if( result != null ) {
            this.onVersionLoaded( result );
        }
    }

    @Override
    public void failure( RetrofitError error ) {
        Log.reportError( "error reading current Fentaro version", error );
    }
}
