/*
 * Declares the Retrofit endpoints the app calls: feed and page-configuration fetches, raw
 * downloads by full URL, and device, purchase, promotion and push-registration requests. An
 * absolute address in an annotation overrides the client's base URL, and a relative one resolves
 * against it. Each method returns a Call that the caller must execute or enqueue.
 */
package com.ralvania.android.data_layer.network_retrofit;

import com.ralvania.android.data_layer.server_model.articles_feed_model.ArticlesFeed;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashFeed;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.model.RecurringPurchaseData;
import com.ralvania.android.model.SettingsResponse;
import com.ralvania.android.model.Shatap;
import com.ralvania.android.model.paid_model.purchase.PromotionResponse;
import com.ralvania.android.model.paid_model.purchase.manager.NoaSubscription;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IRetrofitCalls {

    /**
     * The path value is inserted without URL-encoding, so the caller's paste id goes in verbatim.
     */
    @GET("https://pastebin.com/raw/{pasteLink}")
    Call<PDFPages> getPdfPagesFromPasteBin(@Path(value = "pasteLink", encoded = true) String pageNum);

    @GET("http://www.newspaper.example/newspaper/mrss/config/6/{year}/{month}/{day}/")
    Call<PDFPages> getPdfPagesForDate(
            @Path("year") String year,
            @Path("month") String month,
            @Path("day") String day
    );

    /**
     * Because encoded is set, a date string holding '/' separators expands into several path
     * segments, the same shape getPdfPagesForDate builds from three values.
     */
    @GET("http://www.newspaper.example/newspaper/mrss/config/6/{date}/")
    Call<PDFPages> getPdfPages(
            @Path(value = "date", encoded = true) String date
    );

    @GET("http://www.newspaper.example/newspaper/mrss/config/6/")
    Call<PDFPages> getPdfPages();

    @GET("http://www.newsportal.example/iphone/0,13257,SubCategory-V7-184,00.js")
    Call<NewsFlashFeed> getNewsFlashFeed();

    @GET("https://www.newspaper.example/newspaper/mrss/json/category/11627/")
    Call<ArticlesFeed> getArticlesFeed();

    @Streaming
    @GET
    Call<ResponseBody> getFile(@Url String pageUrl);

    @GET
    Call<ResponseBody> getPageFeedUrl(@Url String pageUrl);

    @GET
    Call<ResponseBody> getDataFromPage(@Url String pageUrl);

    @GET("api/ver1/discountparams/")
    Call<ResponseBody> getDiscountParams();

    @GET("api/ver1/settingsParams/")
    Call<SettingsResponse> getSettingsParams();

    @GET()
    Call<BaseResponse> sendIdxData(@Url String url);

    @POST("api/ver1/addNoaSubscription")
    Call<BaseResponse> addNoaSubscriptionToDevice(@Body NoaSubscription noaSubscription);

    /**
     * The JSON content-type header goes with the serialized purchase body, and deviceId is
     * URL-encoded into the path.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("api/ver1/device/{deviceId}/registerGooglePurchase")
    Call<BaseResponse> addRecurringPurchase(@Path("deviceId") String deviceId, @Body RecurringPurchaseData purchaseData);

    /**
     * Email is a path segment, and because encoded is not set, Retrofit percent-encodes any
     * characters not allowed there.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("api/ver1/device/{deviceId}/registerGooglePurchase/{email}")
    Call<BaseResponse> addMailToRecurringPurchase(@Path("deviceId") String deviceId, @Path("email") String email,
                                                  @Body RecurringPurchaseData purchaseData);

    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL,
     * unlike the relative api/ver1 paths.
     */
    @GET("/api/ver1/device/{deviceId}/Campaign/{promCode}")
    Call<PromotionResponse> activatePromotionCode(@Path("deviceId") String deviceId, @Path("promCode") String promoCode);

    @GET("api/ver1/device/{deviceId}/addMail/{email}")
    Call<BaseResponse> addMail(@Path("deviceId") String deviceId, @Path("email") String email);

    @GET("/api/ver1/device/{deviceId}/test")
    Call<BaseResponse> checkDevice(@Path("deviceId") String deviceId);

    @Headers({
            "Content-Type: application/json"
    })
    @POST("api/ver1/TestGoogleDevice/{deviceId}")
    Call<BaseResponse> restoreRecurringPurchase(@Path("deviceId") String deviceId, @Body RecurringPurchaseData purchaseData);

    /**
     * The four values go in the query string, and the POST carries no body.
     */
    @POST("ServiceIphoneIpadMessages/tokens/")
    Call<String> registerToPushes(@Query("token") String token,
                                  @Query("bundleId") String bundleId,
                                  @Query("deviceId") String deviceId,
                                  @Query("issandbox") String isSandbox);

    @GET("https://shares.example/shataps/getshatap")
    @Headers("AccessToken: YOUR_ACCESS_TOKEN")
    Call<Shatap> getShataps();
}
