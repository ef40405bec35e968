/*
 * Builds Retrofit calls against ApiHelper.BASE_URL through one shared static RetrofitManager,
 * whose OkHttp client carries a CacheInterceptor and a single timeout value. Each public build
 * method first creates a throwaway call on this object's service only to read its OkHttp Request.
 * It hands that call to setupTimeout, which replaces the static instance with a newly built
 * manager using 30000 ms or 3000 ms. The choice depends on whether the request is cache-enabled
 * and whether a cached response file exists. The build method then creates the real call on that
 * new instance, so the returned Call runs with the timeout picked for its own request, and
 * getInstance afterwards returns whichever manager the last build left behind.
 */
package com.mivenix.android.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.ListSection;
import com.mivenix.android.model.OrderHistoryPage;
import com.mivenix.android.model.Promo;
import com.mivenix.android.model.SearchResultsPage;
import com.mivenix.android.model.SupportMessage;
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
import com.mivenix.android.network.request.GetTitleDetailsRequest;
import com.mivenix.android.network.request.GetTitleDownloadWithQualityRequest;
import com.mivenix.android.network.request.GetTitlesByGenreRequest;
import com.mivenix.android.network.request.GetTitlesByPublisherRequest;
import com.mivenix.android.network.request.GetTitlesBySeriesRequest;
import com.mivenix.android.network.request.LoginDeviceRequest;
import com.mivenix.android.network.request.LookupWordRequest;
import com.mivenix.android.network.request.OrderBundleRequest;
import com.mivenix.android.network.request.OrderPreviewRequest;
import com.mivenix.android.network.request.OrderRequest;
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
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final String LOG_TAG = "RetrofitManager";
    /**
     * Shared manager that setupTimeout, resetTimeout and increaseTimeout overwrite on every build
     * call, so a reference obtained earlier may point at a manager with a different timeout than
     * the one now stored here.
     */
    private static RetrofitManager instance = null;
    /**
     * Retrofit proxy bound to this manager's client; each method call on it returns a new,
     * unexecuted Call.
     */
    private TaskService service;
    /**
     * Kept per manager, so every rebuild also creates a new CacheInterceptor; an older manager
     * reference still returns its own older interceptor.
     */
    private CacheInterceptor cacheInterceptor;

    private RetrofitManager(Context context) {
        // Date fields are written and read with this exact pattern, while fields matched by
        // AnnotationExclusionStrategy are skipped only when parsing responses, not when
        // serializing request bodies.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .addDeserializationExclusionStrategy(new AnnotationExclusionStrategy())
                .create();

        // Added to the client below, so every call made through this manager passes through this
        // interceptor.
        cacheInterceptor = new CacheInterceptor(context);

        // Read, write and connect share one value, 3000 ms here; this constructor is reached only
        // from the public getInstance when no manager exists yet.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(cacheInterceptor)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .build();

        // Responses are decoded by the Gson built above; Retrofit rejects a base URL whose path
        // does not end in a slash, so BASE_URL must follow that rule.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiHelper.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        service = retrofit.create(TaskService.class);
    }

    /**
     * Same setup as the default constructor but with a caller-chosen timeout in milliseconds; it
     * is reached only through the private getInstance, which is fed 3000 or 30000.
     */
    private RetrofitManager(Context context, int timeout) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .addDeserializationExclusionStrategy(new AnnotationExclusionStrategy())
                .create();

        cacheInterceptor = new CacheInterceptor(context);

        // OkHttp applies each of the three timeouts separately, so with 30000 a slow call can take
        // longer than 30 s in total while never waiting more than 30 s for any single phase.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(cacheInterceptor)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiHelper.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        service = retrofit.create(TaskService.class);
    }

    /**
     * Uses the application context so the static singleton does not keep an Activity alive; once
     * any build call has run, this returns the manager that setupTimeout installed rather than a
     * default one.
     */
    public static RetrofitManager getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Constructs only while instance is null, which is why resetTimeout and increaseTimeout clear
     * it first; unlike the public overload it uses the context as given, and both callers already
     * pass an application context.
     */
    private static RetrofitManager getInstance(Context context, int timeout) {
        if (instance == null) {
            instance = new RetrofitManager(context, timeout);
        }
        return instance;
    }

    /**
     * Returns this object's service, which after a build call may belong to a manager no longer
     * held in instance; the build methods use it only for the probe call.
     */
    public TaskService getService() {
        return service;
    }

    public CacheInterceptor getCacheInterceptor() {
        return cacheInterceptor;
    }

    /**
     * Pattern shared by every build method: the first service call exists only so setupTimeout can
     * read its Request and is then dropped, while the second is created on the manager
     * setupTimeout just installed. For example, a request that is not cache-enabled and has a
     * cache file gets the 3000 ms manager. Each build therefore also constructs a new Gson,
     * OkHttpClient and Retrofit.
     */
    public Call<CallResultWrapper<Config>> buildGetConfigCall(Context context, GetConfigRequest request) {
        setupTimeout(context, getService().getConfig(request));
        return getInstance(context).getService().getConfig(request);
    }

    public Call<CallResultWrapper<TermsConditions>> buildGetTermsConditionsCall(Context context, GetTermsConditionsRequest request) {
        setupTimeout(context, getService().getTermsAndConditions(request));
        return getInstance(context).getService().getTermsAndConditions(request);
    }

    public Call<CallResultWrapper<BrowseScreen>> buildGetBrowseCall(Context context, GetBrowseRequest request) {
        setupTimeout(context, getService().getBrowse(request));
        return getInstance(context).getService().getBrowse(request);
    }

    public Call<CallResultWrapper<Boolean>> buildSaveLastReadCall(Context context, SaveLastReadRequest request) {
        setupTimeout(context, getService().saveLastRead(request));
        return getInstance(context).getService().saveLastRead(request);
    }

    public Call<CallResultWrapper<Boolean>> buildSaveNoteCall(Context context, SaveNoteRequest request) {
        setupTimeout(context, getService().saveNote(request));
        return getInstance(context).getService().saveNote(request);
    }

    public Call<CallResultWrapper<LibraryPage>> buildGetLibraryCall(Context context, GetLibraryRequest request) {
        setupTimeout(context, getService().getLibrary(request));
        return getInstance(context).getService().getLibrary(request);
    }

    /**
     * Same probe-then-rebuild steps; only the payload type inside CallResultWrapper differs, here
     * a String.
     */
    public Call<CallResultWrapper<String>> buildSignUpCall(Context context, SignUpRequest request) {
        setupTimeout(context, getService().signUp(request));
        return getInstance(context).getService().signUp(request);
    }

    public Call<CallResultWrapper<TitleDownload>> buildGetTitleDownloadWithQualityCall(Context context, GetTitleDownloadWithQualityRequest request) {
        setupTimeout(context, getService().getTitleDownloadWithQuality(request));
        return getInstance(context).getService().getTitleDownloadWithQuality(request);
    }

    public Call<CallResultWrapper<Boolean>> buildUpdateGenresCall(Context context, UpdateGenresRequest request) {
        setupTimeout(context, getService().updateGenres(request));
        return getInstance(context).getService().updateGenres(request);
    }

    public Call<CallResultWrapper<AccountStatus>> buildGetStatusCall(Context context, GetStatusRequest request) {
        setupTimeout(context, getService().getStatus(request));
        return getInstance(context).getService().getStatus(request);
    }

    public Call<CallResultWrapper<TitleDetails>> buildGetTitleDetailsCall(Context context, GetTitleDetailsRequest request) {
        setupTimeout(context, getService().getTitleDetails(request));
        return getInstance(context).getService().getTitleDetails(request);
    }

    public Call<CallResultWrapper<Boolean>> buildOrderPreviewCall(Context context, OrderPreviewRequest request) {
        setupTimeout(context, getService().orderPreview(request));
        return getInstance(context).getService().orderPreview(request);
    }

    public Call<CallResultWrapper<DeviceAuthorization>> buildLoginCall(Context context, LoginDeviceRequest request) {
        setupTimeout(context, getService().loginDevice(request));
        return getInstance(context).getService().loginDevice(request);
    }

    public Call<CallResultWrapper<SupportMessage>> buildCreateMessageCall(Context context, CreateMessageRequest request) {
        setupTimeout(context, getService().createSupportMessage(request));
        return getInstance(context).getService().createSupportMessage(request);
    }

    public Call<CallResultWrapper<Boolean>> buildDeleteLzGramCall(Context context, DeleteLzGramRequest request) {
        setupTimeout(context, getService().deleteLzGram(request));
        return getInstance(context).getService().deleteLzGram(request);
    }

    public Call<CallResultWrapper<ListSection>> buildGetTitlesBySeriesCall(Context context, GetTitlesBySeriesRequest request) {
        setupTimeout(context, getService().getTitlesBySeries(request));
        return getInstance(context).getService().getTitlesBySeries(request);
    }

    public Call<CallResultWrapper<ListSection>> buildGetTitlesByGenreCall(Context context, GetTitlesByGenreRequest request) {
        setupTimeout(context, getService().getTitlesByGenre(request));
        return getInstance(context).getService().getTitlesByGenre(request);
    }

    public Call<CallResultWrapper<ListSection>> buildGetTitlesByPublisherCall(Context context, GetTitlesByPublisherRequest request) {
        setupTimeout(context, getService().getTitlesByPublisher(request));
        return getInstance(context).getService().getTitlesByPublisher(request);
    }

    public Call<CallResultWrapper<String>> buildGetLzGramUploadCall(Context context, GetLzGramUploadRequest request) {
        setupTimeout(context, getService().getLzGramUploadUrl(request));
        return getInstance(context).getService().getLzGramUploadUrl(request);
    }

    public Call<CallResultWrapper<DemoTitle>> buildGetDemoTitleCall(Context context, GetDemoTitleRequest request) {
        setupTimeout(context, getService().getDemoTitle(request));
        return getInstance(context).getService().getDemoTitle(request);
    }

    public Call<CallResultWrapper<WordDef>> buildLookupWordCall(Context context, LookupWordRequest request) {
        setupTimeout(context, getService().lookupWord(request));
        return getInstance(context).getService().lookupWord(request);
    }

    public Call<CallResultWrapper<SearchResultsPage>> buildSearchCall(Context context, SearchRequest request) {
        setupTimeout(context, getService().search(request));
        return getInstance(context).getService().search(request);
    }

    public Call<CallResultWrapper<LZGramsPage>> buildGetLzgramsCall(Context context, GetLzgramsRequest request) {
        setupTimeout(context, getService().getLzgrams(request));
        return getInstance(context).getService().getLzgrams(request);
    }

    public Call<CallResultWrapper<Boolean>> buildSendLoginLookupCall(Context context, SendLoginLookupRequest request) {
        setupTimeout(context, getService().sendLoginLookup(request));
        return getInstance(context).getService().sendLoginLookup(request);
    }

    public Call<CallResultWrapper<Boolean>> buildSendPasswordResetCall(Context context, SendPasswordResetRequest request) {
        setupTimeout(context, getService().sendPasswordReset(request));
        return getInstance(context).getService().sendPasswordReset(request);
    }

    public Call<CallResultWrapper<NotesPage>> buildGetNotebookCall(Context context, GetNotebookRequest request) {
        setupTimeout(context, getService().getNotebook(request));
        return getInstance(context).getService().getNotebook(request);
    }

    public Call<CallResultWrapper<CreatorBio>> buildGetCreatorBioCall(Context context, GetCreatorBioRequest request) {
        setupTimeout(context, getService().getCreatorBio(request));
        return getInstance(context).getService().getCreatorBio(request);
    }

    public Call<CallResultWrapper<Account>> buildGetAccountCall(Context context, GetAccountRequest request) {
        setupTimeout(context, getService().getAccount(request));
        return getInstance(context).getService().getAccount(request);
    }

    /**
     * Takes the same request type as buildGetAccountCall but goes through a different TaskService
     * method, so its Request, and with it the cache-enabled check and the chosen timeout, can
     * differ.
     */
    public Call<CallResultWrapper<Account>> buildGetAccountInvalidateCall(Context context, GetAccountRequest request) {
        setupTimeout(context, getService().getAccountInvalidate(request));
        return getInstance(context).getService().getAccountInvalidate(request);
    }

    public Call<CallResultWrapper<OrderHistoryPage>> buildGetOrderHistoryCall(Context context, GetOrderHistoryRequest request) {
        setupTimeout(context, getService().getOrderHistory(request));
        return getInstance(context).getService().getOrderHistory(request);
    }

    /**
     * The OrderRequest must really be an OrderTitleRequest; any other subtype throws
     * ClassCastException at the cast while the probe argument is evaluated, before setupTimeout
     * replaces the manager.
     */
    public Call<CallResultWrapper<Boolean>> buildOrderTitleCall(Context context, OrderRequest request) {
        setupTimeout(context, getService().orderTitle((OrderTitleRequest) request));
        return getInstance(context).getService().orderTitle((OrderTitleRequest) request);
    }

    public Call<CallResultWrapper<String>> buildResetPasswordTokenCall(Context context, ResetPasswordTokenRequest request) {
        setupTimeout(context, getService().resetPasswordWithToken(request));
        return getInstance(context).getService().resetPasswordWithToken(request);
    }

    public Call<CallResultWrapper<Boolean>> buildUpdateAccountCall(Context context, UpdateAccountRequest request) {
        setupTimeout(context, getService().updateAccount(request));
        return getInstance(context).getService().updateAccount(request);
    }

    public Call<CallResultWrapper<String>> buildUpdatePassCall(Context context, UpdatePassRequest request) {
        setupTimeout(context, getService().updatePass(request));
        return getInstance(context).getService().updatePass(request);
    }

    public Call<CallResultWrapper<HomeScreen>> buildGetHomeCall(Context context, GetHomeRequest request) {
        setupTimeout(context, getService().getHome(request));
        return getInstance(context).getService().getHome(request);
    }

    public Call<CallResultWrapper<Boolean>> buildUpdateLangsCall(Context context, UpdateLangsRequest request) {
        setupTimeout(context, getService().updateLangs(request));
        return getInstance(context).getService().updateLangs(request);
    }

    /**
     * Gson builds the List of Promo from the generic return type declared on TaskService; the
     * timeout choice works the same as for single-object results.
     */
    public Call<CallResultWrapper<List<Promo>>> buildGetPromosCall(Context context, GetPromosRequest request) {
        setupTimeout(context, getService().getPromos(request));
        return getInstance(context).getService().getPromos(request);
    }

    public Call<CallResultWrapper<Promo>> buildClaimPromoCodeCall(Context context, ClaimPromoCodeRequest request) {
        setupTimeout(context, getService().claimPromoCode(request));
        return getInstance(context).getService().claimPromoCode(request);
    }

    public Call<CallResultWrapper<ListSection>> buildGetListPageCall(Context context, GetListPageRequest request) {
        setupTimeout(context, getService().getListPage(request));
        return getInstance(context).getService().getListPage(request);
    }

    public Call<CallResultWrapper<LibraryTitle>> buildGetEntitlementCall(Context context, GetEntitlementRequest request) {
        setupTimeout(context, getService().getEntitlement(request));
        return getInstance(context).getService().getEntitlement(request);
    }

    public Call<CallResultWrapper<BundleDetails>> buildGetBundleDetailsCall(Context context, GetBundleDetailsRequest request) {
        setupTimeout(context, getService().getBundleDetails(request));
        return getInstance(context).getService().getBundleDetails(request);
    }

    /**
     * The OrderRequest must really be an OrderBundleRequest, or the cast throws ClassCastException
     * before any manager is rebuilt.
     */
    public Call<CallResultWrapper<Boolean>> buildOrderBundleCall(Context context, OrderRequest request) {
        setupTimeout(context, getService().orderBundle((OrderBundleRequest) request));
        return getInstance(context).getService().orderBundle((OrderBundleRequest) request);
    }

    public Call<CallResultWrapper<Boolean>> buildCheckBundlePreorderCall(Context context, CheckBundlePreorderRequest request) {
        setupTimeout(context, getService().checkBundlePreorder(request));
        return getInstance(context).getService().checkBundlePreorder(request);
    }

    /**
     * Reads the token once so the probe call and the returned call carry the same value; it
     * reaches TaskService as its own argument alongside the request body.
     */
    public Call<CallResultWrapper<Boolean>> buildDeauthorizeCall(Context context, DeauthorizeRequest request) {
        // The session's token is taken now: signing out wipes it while the call is on its way.
        String authToken = UserSharedPreferences.readAuthToken(context);
        setupTimeout(context, getService().deauthorize(authToken, request));
        return getInstance(context).getService().deauthorize(authToken, request);
    }

    /**
     * Follows the same probe-then-rebuild steps as the other build methods, although its name
     * lacks the Call suffix.
     */
    public Call<CallResultWrapper<String>> buildGetOnlineAccountUrl(Context context, GetOnlineAccountUrlRequest request) {
        setupTimeout(context, getService().getOnlineAccountUrl(request));
        return getInstance(context).getService().getOnlineAccountUrl(request);
    }

    // --------------
    // Timeout stuff
    // --------------

    // If the request is cache-enabled or its response is not cached yet, use the longer timeout: 30s;
    // otherwise (a cached response exists) use the default timeout: 3s
    private void setupTimeout(Context context, Call call) {
        // Cleared first so that, whichever branch runs, the getInstance inside resetTimeout or
        // increaseTimeout constructs a new manager instead of returning the current one.
        instance = null;
        // Reads the Request from the probe call without executing it; only its URL and headers are
        // used below.
        Request currentRequest = call.request();

        // A cache-enabled request gets 30000 ms whether or not a cached file exists; only the
        // remaining requests reach the file check.
        if (isCacheEnabled(currentRequest)) {
            instance = increaseTimeout(context.getApplicationContext());
        } else {
            try {
                // The contents read here are discarded; the read only tests whether a file exists
                // under the name CacheInterceptor derives from this request. If the request is not
                // cache-enabled and the file is present, the manager gets 3000 ms; if the file is
                // missing, FileNotFoundException leads to 30000 ms.
                IOUtils.read(context.getApplicationContext(), CacheInterceptor.getFileName(currentRequest));
                instance = resetTimeout(context.getApplicationContext());
            } catch (FileNotFoundException ex) {
                instance = increaseTimeout(context.getApplicationContext());
            }
        }
    }

    /**
     * Installs a new manager with 3000 ms, the same value the default constructor uses; clearing
     * instance is what makes getInstance build instead of reuse.
     */
    private RetrofitManager resetTimeout(Context context) {
        instance = null;
        instance = getInstance(context, 3000);
        return instance;
    }

    /**
     * Same as resetTimeout but with 30000 ms, ten times the default.
     */
    private RetrofitManager increaseTimeout(Context context) {
        instance = null;
        instance = getInstance(context, 30000);
        return instance;
    }

    /**
     * Passes the full URL string and the value of the isCacheEnabled header; OkHttp's Headers.get
     * returns null when that header is absent, so CacheInterceptor.isCacheEnabled receives null in
     * that case.
     */
    private boolean isCacheEnabled(Request request) {
        return CacheInterceptor.isCacheEnabled(request.url().toString(), request.headers().get("isCacheEnabled"));
    }
}
