/*
 * Retrofit declaration of the app's HTTP endpoints, grouped into auth, user, message, certificate,
 * reference data and media calls. Every endpoint except downloadImage returns Call<String>, so the
 * Retrofit instance must have a converter that yields the raw body as a String; callers then parse
 * it into the response classes, such as those under Responses. Authenticated calls take the token
 * on each call as the Authorization header. Paths with a leading slash resolve from the host root,
 * and the others resolve relative to the base URL's path. downloadImage is streamed, so the caller
 * must read and close its ResponseBody.
 */
package com.sytator.topcert.Libraries.Retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Each method returns a Call that does nothing until it is executed or enqueued, and each Call can
 * run only once.
 */
public interface Api {


    //auth
    @POST("/auth/login")
    Call<String> login(@Body RequestBody body);
    /**
     * Registration sits under the user path rather than auth, and like login it sends no
     * Authorization header.
     */
    @POST("/user/register")
    Call<String> signUp(@Body RequestBody body);
    /**
     * The token is sent as the whole header value, so any scheme prefix must already be part of
     * the string.
     */
    @POST("/auth/update_password")
    Call<String> updatePassword(@Header("Authorization") String token, @Body RequestBody body);
    /**
     * The two password-reset calls differ only in path; the body decides which phone number or
     * email is used.
     */
    @POST("/auth/forgot_password_phone")
    Call<String> forgetPasswordPhone(@Body RequestBody body);
    @POST("/auth/forgot_password_email")
    Call<String> forgetPasswordEmail(@Body RequestBody body);
    @GET("/auth/sidebar")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<String> getSideMenuData(@Header("Authorization") String token);

    //user
    @POST("/user/update")
    Call<String> updateProfile(@Body RequestBody body,@Header("Authorization") String token);
    @Headers("Accept: application/json")
    @Multipart
    @POST("/user/upload_image")
    Call<String> uploadImageLogin(@Header("Authorization") String token, @Part MultipartBody.Part file);
    /**
     * The token header is the only argument passed in.
     */
    @DELETE("/user/delete_fcm/{id}")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<String> deleteFCM(@Header("Authorization") String token);
    /**
     * Registers the device's push token; the body is sent as given with a JSON content type.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/user/update_fcm")
    Call<String> updateFCM(@Body RequestBody body,@Header("Authorization") String token);
    /**
     * Lists users; the Accept header asks for JSON, while the body is still returned as a String.
     */
    @Headers("Accept: application/json")
    @GET("/user/list_all")
    Call<String> getAllUsers(@Header("Authorization") String token);
    @POST("/user/fcm_notification_test")
    Call<String> createMessages(@Header("Authorization") String token, @Body RequestBody body);

    //message
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("message/get_user_messages")
    Call<String> getMessages(@Header("Authorization") String token);
    @HTTP(method = "DELETE", path = "message/delete", hasBody = true)
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<String> deleteAllMessages(@Body RequestBody body,@Header("Authorization") String token);
    @Headers("Content-Type: application/json;charset=UTF-8")
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "message/delete", hasBody = true)
    Call<String> deleteMessages(@Field("message_ids") String message_ids,@Header("Authorization") String token);
    /**
     * Marks messages as read using whatever ids the JSON body holds.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/message/read")
    Call<String> readAllMessages(@Body RequestBody body,@Header("Authorization") String token);

    //certificate
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("certificate/get_user_certificates")
    Call<String> getCertifications(@Header("Authorization") String token);
    /**
     * Creates a certificate from a body the caller builds; the reply is expected to match
     * CreateCertificate.
     */
    @POST("/certificate/create")
    Call<String> createCertificate(@Body RequestBody body,@Header("Authorization") String token);
    /**
     * certificateId is put into the {certificate_id} path segment and is URL-encoded by Retrofit.
     */
    @POST("/certificate/update/{certificate_id}")
    Call<String> updateCertificate(@Path("certificate_id") String certificateId,@Body RequestBody body,@Header("Authorization") String token);
    /**
     * This path has no leading slash, so it is resolved below the base URL's path.
     */
    @DELETE("certificate/delete/{certificate_id}")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<String> deleteCertificate(@Path("certificate_id") String certificateId,@Header("Authorization") String token);
    /**
     * The {id} segment is filled from certificate_id, and the image is sent as a single multipart
     * part.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("/certificate/upload_certificate_image/{id}")
    Call<String> uploadCertificateImage(@Path("id")String certificate_id,@Header("Authorization") String token,@Part MultipartBody.Part file);
    /**
     * Removes only the image of the certificate; the certificate record stays.
     */
    @DELETE("/certificate/delete_certificate_image/{id}")
    Call<String> deleteCertificateImage(@Path("id")String certificate_id,@Header("Authorization") String token);
    /**
     * Sends the new certificate order as a JSON body; the server defines the order format.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/certificate/reorder")
    Call<String> reOrder(@Body RequestBody body,@Header("Authorization") String token);
    /**
     * Reference-data calls send no Authorization header, so they can run before login.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("/data/industry")
    Call<String> getIndustries();
    /**
     * Gets the occupations for the industry named in the body.
     */
    @POST("/data/specific_industry")
    Call<String> occupations(@Body RequestBody body);
    /**
     * Gets the certificate names for an occupation; the reply fits CertsNamesResponse.
     */
    @POST("/data/specific_occupation")
    Call<String> certificates(@Body RequestBody body);

    //media
    @Streaming
    @GET("{imagePath}")
    Call<ResponseBody> downloadImage(@Path("imagePath")String imagePath);


}
