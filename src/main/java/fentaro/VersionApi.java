package fentaro;

import retrofit.http.GET;

public interface VersionApi {
    /**
     * The path is resolved against the endpoint set on the RestAdapter.
     */
    @GET("/downloads/fentaro/build/version.xml")
    void fetchVersion();
}
