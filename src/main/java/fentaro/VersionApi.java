/*
 * Declares a Retrofit GET of a fixed XML path that passes the parsed Version to a callback.
 */
package fentaro;

import de.selvira.fentaro.version.Version;

import retrofit.Callback;
import retrofit.http.GET;

public interface VersionApi {
    @GET("/downloads/fentaro/build/version.xml")
    void fetchVersion(Callback<Version> callback);
}
