/*
 * Declares the app's HTTP endpoints as a Retrofit interface, one request per method. @Field values
 * are sent form-encoded in the body and @Query values are added to the URL. Methods returning
 * Observable are consumed as RxJava streams, while those returning Call are executed or enqueued
 * by the caller.
 */
package api;

import com.fendanex.model.response.EnlargeProcessResponse;
import com.fendanex.model.response.EnlargeResponse;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.LoginResponse;
import com.fendanex.model.response.PayResponse;
import com.fendanex.model.response.ServerRegionResponse;
import com.fendanex.model.response.SignUploadResponse;
import com.fendanex.model.response.UpgradeResponse;
import com.fendanex.model.response.UserResponse;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    @FormUrlEncoded
    @POST("reset")
    Observable<HttpResponse> resetPassword(@Field("username") String username);

    @GET("bill")
    Call<PayResponse> getBill(@Query("a") int a, @Query("g") String g, @Query("u") String u);

    @GET("conf?")
    Call<UpgradeResponse> getUpgradeConfig();

    /**
     * The caller supplies the full URL, which replaces the base URL. The body comes back raw
     * rather than converted, so the caller can read it as a stream.
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @GET("free")
    Call<EnlargeProcessResponse> getFreeTask(@Query("fids") String fids);

    @GET("xorpay_order")
    Call<PayResponse> getXorpayOrder(@Query("goods") String goods);

    @FormUrlEncoded
    @POST("login")
    Observable<LoginResponse> login(@Field("username") String username, @Field("password") String password);

    /**
     * Same login endpoint as login, with an extra not_reg form field.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<LoginResponse> loginWithFlag(@Field("username") String username, @Field("password") String password, @Field("not_reg") int notReg);

    @FormUrlEncoded
    @POST("task")
    Observable<EnlargeResponse> createTask(@Field("conf") String conf);

    @DELETE("free")
    Observable<HttpResponse> deleteFreeTask(@Query("fids") String fids);

    @GET("retry")
    Observable<HttpResponse> retryTask(@Query("fids") String fids);

    @GET("user")
    Observable<UserResponse> getUser();

    /**
     * Three methods POST to the same user endpoint. Only the form field name (new, oss_us or
     * delete) distinguishes the change being requested.
     */
    @FormUrlEncoded
    @POST("user")
    Observable<HttpResponse> updateUser(@Field("new") String newValue);

    @FormUrlEncoded
    @POST("user")
    Observable<ServerRegionResponse> updateOssRegion(@Field("oss_us") String ossUs);

    /**
     * This POST has no form body: all three values travel in the query string.
     */
    @POST("google_verify")
    Observable<HttpResponse> verifyGooglePurchase(@Query("username") String username, @Query("product_id") String productId, @Query("token") String token);

    @FormUrlEncoded
    @POST("/api/sign_upload")
    Call<SignUploadResponse> getSignedUploadUrl(@Field("filename") String filename, @Field("filetype") String filetype, @Field("storage") String storage);

    @FormUrlEncoded
    @POST("user")
    Observable<HttpResponse> deleteAccount(@Field("delete") String delete);
}
