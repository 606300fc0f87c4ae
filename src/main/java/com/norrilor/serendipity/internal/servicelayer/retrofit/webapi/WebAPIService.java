/*
 * Declares the service-layer HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation, and each method returns a Call that sends nothing until execute or enqueue runs.
 * Registration returns a framework ID and password, and the auth call returns a token. Most other
 * calls take an authToken string sent as the Authentication-Token header, plus client_id and often
 * framework_id query values. Replies map onto the response classes, while Call<Object> methods
 * leave the body untyped.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.webapi;

import com.norrilor.serendipity.internal.servicelayer.ResponsePostcode;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAnalytics;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestSessions;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDefaultSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponsePOI;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseProfiles;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;

import okhttp3.RequestBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebAPIService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path that the base URL carries.
     */
    @POST("/mobile/api/v1.0/fwm/get_auth_token")
    Call<ResponseAuthentication> auth(@Body RequestAuthentication requestAuthentication);

    @POST("/mobile/api/v1.0/fwm/register")
    Call<ResponseRegistration> register(@Body RequestRegistration requestRegistration);

    @GET("/mobile/api/v1.0/fwm/get_geo_points")
    Call<ResponsePOI> getGeoPoints(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameworkID, @Query("tile_id") List<String> manyIds);

    /**
     * Retrofit omits a query parameter whose value is null, so a null postcode sends no postcode
     * key at all.
     */
    @GET("/mobile/api/v1.0/geo/get_socioeconomic_code_from_postcode")
    Call<ResponsePostcode> getAcornFromPostcode(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("postcode") String postcode);

    /**
     * Takes a raw OkHttp RequestBody, so the caller sets its media type and bytes; the date string
     * goes out unchanged as a DATE header.
     */
    @PUT("/mobile/api/v1.0/files/event")
    Call<Object> sendSensorData(@Header("Authentication-Token") String authToken, @Header("DATE") String date, @Query("client_id") String clientId, @Query("framework_id") String frameworkID, @Body RequestBody requestBody);

    @POST("/mobile/api/v1.0/core/app_session")
    Call<Object> sendSessions(@Header("Authentication-Token") String authToken, @Body RequestSessions requestSessions);

    @POST("/mobile/api/v1.0/fwm/analytics")
    Call<Object> sendFrameworkAnalytics(@Header("Authentication-Token") String authToken, @Body RequestAnalytics requestAnalytics);

    /**
     * type and name fill the path segments, so type core and name x give /mobile/api/v1.0/core/x;
     * Retrofit URL-encodes both values by default, so a slash inside name is escaped instead of
     * adding a segment.
     */
    @POST("/mobile/api/v1.0/{type}/{name}")
    Call<Object> post2ServiceLayer(@Header("Authentication-Token") String authToken, @Body RequestServiceLayer requestServiceLayer, @Path("type") String type, @Path("name") String name);

    @GET("/mobile/api/v1.0/profile/get_default_profiles")
    Call<ResponseDefaultSocioeconomic> getDefaultAcorn();

    /**
     * Like getGeoPoints but with an added set_id, and the same repeated tile_id encoding.
     */
    @GET("/mobile/api/v1.0/fwm/get_geo_points_for_client")
    Call<ResponseClientPoi> getClientGeoPoints(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameworkID, @Query("set_id") String setType, @Query("tile_id") List<String> tileIds);

    @GET("/mobile/api/v1.0/profile/get_definitions")
    Call<ResponseProfiles> getProfiles(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameworkID, @Query("cvcql_version") String cvcqlVersion);

    /**
     * Sends no framework_id, unlike the geo-point calls.
     */
    @GET("/mobile/api/v1.0/fwm/get_socioeconomic_codes")
    Call<ResponseSocioeconomic> getSocioeconomicCodes(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("version") int version, @Query("classification") String classification, @Query("tile_id") List<String> manyIds);

    /**
     * Sends only client_id, with no token header.
     */
    @GET("/mobile/api/v1.0/fwm/tcf_vendor_restrictions")
    Call<ResponseTcf> getTcfDefaults(@Query("client_id") String clientId);

    /**
     * Both framework_data calls share one path and differ only by HTTP method: DELETE here, and
     * GET in getFWExportDataId below.
     */
    @DELETE("/mobile/api/v1.0/fwm/framework_data")
    Call<Object> deleteFramework(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameworkID);

    @GET("/mobile/api/v1.0/fwm/framework_data")
    Call<Object> getFWExportDataId(@Header("Authentication-Token") String authToken, @Query("client_id") String clientId, @Query("framework_id") String frameworkID);
}
