/*
 * Declares the app's HTTP API as a Retrofit interface, with one method per server endpoint. Most
 * are POST calls under "m.aspx/" that serialize a request object as the body and decode a
 * CallResultWrapper around the typed result. Retrofit builds the implementation from these
 * annotations. Calling a method only creates a Call, and nothing is sent until the caller executes
 * or enqueues it; each Call runs once and must be cloned to repeat. Every method except
 * validateJsw carries fixed custom headers (isCacheEnabled, and on some isSessionValid, SE and
 * HE), so a few endpoints are declared twice with different header values and the caller picks the
 * variant.
 */
package com.mivenix.android.network;

import com.mivenix.android.model.Account;
import com.mivenix.android.model.AccountStatus;
import com.mivenix.android.model.BrowseScreen;
import com.mivenix.android.model.BundleDetails;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.CreatorBio;
import com.mivenix.android.model.DemoTitle;
import com.mivenix.android.model.DeviceAuthorization;
import com.mivenix.android.model.HomeScreen;
import com.mivenix.android.model.JwsResponse;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.ListSection;
import com.mivenix.android.model.OrderHistoryPage;
import com.mivenix.android.model.Promo;
import com.mivenix.android.model.SearchResultsPage;
import com.mivenix.android.model.SupportMessage;
import com.mivenix.android.model.SupportPage;
import com.mivenix.android.model.TermsConditions;
import com.mivenix.android.model.TitleDetails;
import com.mivenix.android.model.TitleDownload;
import com.mivenix.android.model.WordDef;
import com.mivenix.android.model.page.LZGramsPage;
import com.mivenix.android.model.page.LibraryPage;
import com.mivenix.android.model.page.NotesPage;
import com.mivenix.android.network.request.CheckBundlePreorderRequest;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;
import com.mivenix.android.network.request.CreateMessageRequest;
import com.mivenix.android.network.request.DeauthorizeRequest;
import com.mivenix.android.network.request.DeleteLzGramRequest;
import com.mivenix.android.network.request.GetAccountRequest;
import com.mivenix.android.network.request.GetBrowseRequest;
import com.mivenix.android.network.request.GetBundleDetailsRequest;
import com.mivenix.android.network.request.GetConfigRequest;
import com.mivenix.android.network.request.GetCreatorBioRequest;
import com.mivenix.android.network.request.GetDemoTitleRequest;
import com.mivenix.android.network.request.GetEntitlementRequest;
import com.mivenix.android.network.request.GetHomeRequest;
import com.mivenix.android.network.request.GetLibraryRequest;
import com.mivenix.android.network.request.GetListPageRequest;
import com.mivenix.android.network.request.GetLzGramUploadRequest;
import com.mivenix.android.network.request.GetLzgramsRequest;
import com.mivenix.android.network.request.GetNotebookRequest;
import com.mivenix.android.network.request.GetOnlineAccountUrlRequest;
import com.mivenix.android.network.request.GetOrderHistoryRequest;
import com.mivenix.android.network.request.GetPromosRequest;
import com.mivenix.android.network.request.GetStatusRequest;
import com.mivenix.android.network.request.GetTermsConditionsRequest;
import com.mivenix.android.network.request.GetThreadsRequest;
import com.mivenix.android.network.request.GetTitleDetailsRequest;
import com.mivenix.android.network.request.GetTitleDownloadWithQualityRequest;
import com.mivenix.android.network.request.GetTitlesByGenreRequest;
import com.mivenix.android.network.request.GetTitlesByPublisherRequest;
import com.mivenix.android.network.request.GetTitlesBySeriesRequest;
import com.mivenix.android.network.request.JwsRequest;
import com.mivenix.android.network.request.LoginDeviceRequest;
import com.mivenix.android.network.request.LookupWordRequest;
import com.mivenix.android.network.request.OrderBundleRequest;
import com.mivenix.android.network.request.OrderPreviewRequest;
import com.mivenix.android.network.request.OrderTitleRequest;
import com.mivenix.android.network.request.ResetPasswordTokenRequest;
import com.mivenix.android.network.request.SaveLastReadRequest;
import com.mivenix.android.network.request.SaveNoteRequest;
import com.mivenix.android.network.request.SearchRequest;
import com.mivenix.android.network.request.SendLoginLookupRequest;
import com.mivenix.android.network.request.SendPasswordResetRequest;
import com.mivenix.android.network.request.SignUpRequest;
import com.mivenix.android.network.request.UpdateAccountRequest;
import com.mivenix.android.network.request.UpdateGenresRequest;
import com.mivenix.android.network.request.UpdateLangsRequest;
import com.mivenix.android.network.request.UpdatePassRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL of whatever Retrofit
 * instance creates this interface; adding a slash would resolve them from the host root instead.
 */
public interface TaskService {

    /**
     * Sends isCacheEnabled true, isSessionValid true and HE 259200 with no SE header. getBrowse,
     * getNotebook, saveNote, getConfig and getLzgrams send exactly the same set.
     */
    @POST("m.aspx/get_home")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 259200"})
    Call<CallResultWrapper<HomeScreen>> getHome(@Body GetHomeRequest model);

    /**
     * The only cached method with no isSessionValid header at all. It shares its HE value with
     * getSupportThreads.
     */
    @POST("m.aspx/get_demo_title")
    @Headers({"isCacheEnabled: true", "SE: 1800", "HE: 604800"})
    Call<CallResultWrapper<DemoTitle>> getDemoTitle(@Body GetDemoTitleRequest model);

    /**
     * Same header set and values as getTitleDetails and getBundleDetails, though it returns a
     * ListSection.
     */
    @POST("m.aspx/get_list_page")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 1800", "HE: 259200"})
    Call<CallResultWrapper<ListSection>> getListPage(@Body GetListPageRequest model);

    /**
     * The three getTitlesBy methods return the same ListSection type as getListPage but send only
     * isCacheEnabled false, with no session or SE/HE headers.
     */
    @POST("m.aspx/get_titles_by_series")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<ListSection>> getTitlesBySeries(@Body GetTitlesBySeriesRequest model);

    @POST("m.aspx/get_titles_by_genre")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<ListSection>> getTitlesByGenre(@Body GetTitlesByGenreRequest model);

    @POST("m.aspx/get_titles_by_publisher")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<ListSection>> getTitlesByPublisher(@Body GetTitlesByPublisherRequest model);

    @POST("m.aspx/get_browse")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 259200"})
    Call<CallResultWrapper<BrowseScreen>> getBrowse(@Body GetBrowseRequest model);

    /**
     * Hits the same endpoint with the same request type as getLibraryRefresh. Only the headers
     * differ: isSessionValid true and HE 7776000 here, against false and 2592000 there.
     */
    @POST("m.aspx/get_library")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 7776000"})
    Call<CallResultWrapper<LibraryPage>> getLibrary(@Body GetLibraryRequest model);

    /**
     * Refresh variant of getLibrary. The caller chooses between the two methods purely to choose
     * the header values.
     */
    @POST("m.aspx/get_library")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "HE: 2592000"})
    Call<CallResultWrapper<LibraryPage>> getLibraryRefresh(@Body GetLibraryRequest model);

    @POST("m.aspx/get_notebook")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 259200"})
    Call<CallResultWrapper<NotesPage>> getNotebook(@Body GetNotebookRequest model);

    /**
     * Search sends only isCacheEnabled false, so every query goes out with no SE or HE values.
     */
    @POST("m.aspx/search")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<SearchResultsPage>> search(@Body SearchRequest model);

    /**
     * The normal variant, with SE 1800.
     */
    @POST("m.aspx/get_title_details")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 1800", "HE: 259200"})
    Call<CallResultWrapper<TitleDetails>> getTitleDetails(@Body GetTitleDetailsRequest model);

    /**
     * Identical to getTitleDetails except that SE is 0. This lets a caller request the same
     * details with a zero SE value without changing the body.
     */
    @POST("m.aspx/get_title_details")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 0", "HE: 259200"})
    Call<CallResultWrapper<TitleDetails>> getTitleDetailsInvalidate(@Body GetTitleDetailsRequest model);

    @POST("m.aspx/get_bundle_details")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 1800", "HE: 259200"})
    Call<CallResultWrapper<BundleDetails>> getBundleDetails(@Body GetBundleDetailsRequest model);

    /**
     * The only method that sends SE 86400. Its HE matches getOrderHistory and getLibraryRefresh.
     */
    @POST("m.aspx/get_author_bio")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "SE: 86400", "HE: 2592000"})
    Call<CallResultWrapper<CreatorBio>> getCreatorBio(@Body GetCreatorBioRequest model);

    /**
     * Cached with isSessionValid false and HE but no SE header, unlike the other session-false
     * methods except getLibraryRefresh.
     */
    @POST("m.aspx/order_history")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "HE: 2592000"})
    Call<CallResultWrapper<OrderHistoryPage>> getOrderHistory(@Body GetOrderHistoryRequest model);

    /**
     * Login returns a DeviceAuthorization inside the wrapper and is sent with caching disabled,
     * like the other calls that change server state.
     */
    @POST("m.aspx/login_device")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<DeviceAuthorization>> loginDevice(@Body LoginDeviceRequest model);

    @POST("m.aspx/save_lastread")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> saveLastRead(@Body SaveLastReadRequest model);

    /**
     * A write call that is still declared with the same cached header set as getHome, unlike
     * saveLastRead and the update calls.
     */
    @POST("m.aspx/save_note")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 259200"})
    Call<CallResultWrapper<Boolean>> saveNote(@Body SaveNoteRequest model);

    /**
     * The result is a TitleDownload description. The file bytes themselves come through
     * downloadFileDynamicUrl.
     */
    @POST("m.aspx/get_title_download_with_quality")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<TitleDownload>> getTitleDownloadWithQuality(@Body GetTitleDownloadWithQualityRequest model);

    /**
     * Account variant with SE 60.
     */
    @POST("m.aspx/get_account_short")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 60", "HE: 259200"})
    Call<CallResultWrapper<Account>> getAccount(@Body GetAccountRequest model);

    /**
     * Same as getAccount except SE 0, mirroring the getTitleDetails/getTitleDetailsInvalidate
     * pair.
     */
    @POST("m.aspx/get_account_short")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 0", "HE: 259200"})
    Call<CallResultWrapper<Account>> getAccountInvalidate(@Body GetAccountRequest model);

    @POST("m.aspx/get_config")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 259200"})
    Call<CallResultWrapper<Config>> getConfig(@Body GetConfigRequest model);

    /**
     * Several account calls (this one, updatePass, signUp) decode their result as a String inside
     * the wrapper rather than a Boolean.
     */
    @POST("m.aspx/reset_password_with_token")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<String>> resetPasswordWithToken(@Body ResetPasswordTokenRequest model);

    @POST("m.aspx/update_account")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> updateAccount(@Body UpdateAccountRequest model);

    /**
     * The four order-related calls below each return only a Boolean wrapper, so any details of the
     * order must be fetched separately, for example through getEntitlement or getOrderHistory.
     */
    @POST("m.aspx/order_preview")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> orderPreview(@Body OrderPreviewRequest model);

    @POST("m.aspx/order_title")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> orderTitle(@Body OrderTitleRequest model);

    @POST("m.aspx/order_bundle")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> orderBundle(@Body OrderBundleRequest model);

    @POST("m.aspx/check_bundle_preorder")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> checkBundlePreorder(@Body CheckBundlePreorderRequest model);

    @POST("m.aspx/get_entitlement")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<LibraryTitle>> getEntitlement(@Body GetEntitlementRequest model);

    /**
     * The wrapper's payload here is a List, so the converter must decode a JSON array into Promo
     * objects.
     */
    @POST("m.aspx/get_promos")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<List<Promo>>> getPromos(@Body GetPromosRequest model);

    @POST("m.aspx/claim_promocode")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Promo>> claimPromoCode(@Body ClaimPromoCodeRequest model);

    /**
     * The path string must match the server route character for character. The method name plays
     * no part in the request.
     */
    @POST("m.aspx/get_support_treads")
    @Headers({"isCacheEnabled: true", "isSessionValid: false", "SE: 0", "HE: 604800"})
    Call<CallResultWrapper<SupportPage>> getSupportThreads(@Body GetThreadsRequest model);

    @POST("m.aspx/create_support_message")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<SupportMessage>> createSupportMessage(@Body CreateMessageRequest dto);

    @POST("m.aspx/get_tc")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<TermsConditions>> getTermsAndConditions(@Body GetTermsConditionsRequest dto);

    @POST("m.aspx/get_online_account_url")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<String>> getOnlineAccountUrl(@Body GetOnlineAccountUrlRequest dto);

    @POST("m.aspx/update_genre_prefs")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<Boolean>> updateGenres(@Body UpdateGenresRequest dto);

    @POST("m.aspx/update_pass")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<String>> updatePass(@Body UpdatePassRequest dto);

    @POST("m.aspx/update_langs")
    @Headers("isCacheEnabled: false")
    Call<CallResultWrapper<Boolean>> updateLangs(@Body UpdateLangsRequest dto);

    @POST("m.aspx/get_lzgrams")
    @Headers({"isCacheEnabled: true", "isSessionValid: true", "HE: 259200"})
    Call<CallResultWrapper<LZGramsPage>> getLzgrams(@Body GetLzgramsRequest dto);

    /**
     * Returns a URL string for an upload. The upload itself is not declared in this interface.
     */
    @POST("m.aspx/get_lzgram_uploadurl")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<String>> getLzGramUploadUrl(@Body GetLzGramUploadRequest model);

    @POST("m.aspx/delete_lzgram")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> deleteLzGram(@Body DeleteLzGramRequest model);

    @POST("m.aspx/lookup_word")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<WordDef>> lookupWord(@Body LookupWordRequest model);

    @POST("m.aspx/send_login_lookup")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> sendLoginLookup(@Body SendLoginLookupRequest model);

    @POST("m.aspx/send_password_reset")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> sendPasswordReset(@Body SendPasswordResetRequest model);

    @POST("m.aspx/sign_up")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<String>> signUp(@Body SignUpRequest model);

    @POST("m.aspx/deauthorize")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<Boolean>> deauthorize(@Header("tkn") String authToken, @Body DeauthorizeRequest model);

    /**
     * Returns an AccountStatus inside the wrapper with caching disabled, so each call reaches the
     * endpoint.
     */
    @POST("m.aspx/get_status")
    @Headers({"isCacheEnabled: false"})
    Call<CallResultWrapper<AccountStatus>> getStatus(@Body GetStatusRequest model);

    @POST
    Call<JwsResponse> validateJsw(@Url String url, @Body JwsRequest body);

    @Streaming
    @Headers("isCacheEnabled: false")
    @GET
    Call<ResponseBody> downloadFileDynamicUrl(@Url String url);
}
