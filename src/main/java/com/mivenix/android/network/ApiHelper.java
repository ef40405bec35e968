/*
 * Holds the network constants shared by the other classes: the endpoint URLs, the title-quality
 * tokens and the numeric error codes that the API returns in its call result. CallbackErrorHandler
 * branches on a few of these codes. CacheInterceptor uses CODE_REQUEST_TIMEOUT as the HTTP status
 * of the responses it builds itself.
 */
package com.mivenix.android.network;

public class ApiHelper {
    //API: the root can be pointed elsewhere (e.g. a local stand-in server) with the system property
    // "mivenix.api.root"; every URL below derives from it.
    public static final String BASE_URL = System.getProperty("mivenix.api.root", "https://apps.service.example/m/v2/");
    /**
     * Each URL is fixed once, when the class is initialised, so the property must be set before
     * ApiHelper is first touched. The root must end with "/", because the path is appended without
     * a separator.
     */
    public static final String GET_LIST_PAGE_URL = BASE_URL + "m.aspx/get_list_page";
    public static final String GET_NOTEBOOK_URL = BASE_URL + "m.aspx/get_notebook";
    public static final String GET_HOME_URL = BASE_URL + "m.aspx/get_home";
    public static final String GET_BUNDLE_DETAILS_URL = BASE_URL + "m.aspx/get_bundle_details";
    public static final String GET_LZGRAMS_URL = BASE_URL + "m.aspx/get_lzgrams";
    public static final String GET_LIBRARY_URL = BASE_URL + "m.aspx/get_library";
    public static final String GET_TITLE_DETAILS_URL = BASE_URL + "m.aspx/get_title_details";
    public static final String TITLE_QUALITY_HIGH = "hi";
    public static final String TITLE_QUALITY_MEDIUM = "med";
    public static final String TITLE_QUALITY_LOW = "lo";

    //Error codes:
    public static final int CODE_GENERAL_ERROR = 1;
    /**
     * Codes from 1 to 3 are general call failures. Each group below shares a leading digit: the
     * 100s concern login and tokens, the 200s account fields, the 300s content keys, the 400s
     * support threads, the 500s vouchers and store transactions, and the 700s bulk purchases.
     */
    public static final int CODE_INVALID_CALL_PARAM = 2;
    public static final int CODE_SERVICE_UNAVAILABLE = 3;

    public static final int CODE_INVALID_LOGIN_NAME = 200;
    public static final int CODE_INVALID_PASSWORD = 201;
    public static final int CODE_LOGIN_NAME_IN_USE = 202;
    public static final int CODE_BAD_LANGUAGE_CODE = 203;
    public static final int CODE_INVALID_EMAIL = 204;
    public static final int CODE_BAD_DATE_FORMAT = 205;
    public static final int CODE_INVALID_PROMO_CODE = 206;
    public static final int CODE_BAD_GENRE = 207;
    public static final int CODE_BAD_AGE = 208;
    public static final int CODE_BAD_LEVEL = 209;
    public static final int CODE_AGE_LIMIT = 210;

    public static final int CODE_BAD_SECTION = 300;
    public static final int CODE_BAD_LIST = 301;
    public static final int CODE_BAD_PAGE_INDEX = 302;
    public static final int CODE_BAD_TITLE_KEY = 304;
    public static final int CODE_BAD_WORD = 305;
    public static final int CODE_BAD_SERIES_KEY = 306;
    public static final int CODE_BAD_CREATOR_KEY = 307;
    public static final int CODE_BAD_CHARACTER_KEY = 308;
    public static final int CODE_BAD_ENTITLEMENT_KEY = 309;
    public static final int CODE_BAD_PAGE_KEY = 310;
    public static final int CODE_BAD_SCENE_KEY = 311;
    public static final int CODE_BAD_BUBBLE_KEY = 312;
    public static final int CODE_BAD_EDUZONE_KEY = 313;
    public static final int CODE_NO_MATCHES = 314;
    public static final int CODE_NO_PREVIEW = 315;
    public static final int CODE_ALREADY_PURCHASED = 316;
    public static final int CODE_BAD_LZ_GRAM_KEY = 317;
    public static final int CODE_WORD_NOT_FOUND = 318;

    public static final int CODE_INCORRECT_LOGIN_INFO = 100;
    public static final int CODE_INACTIVE_ACCOUNT = 101;
    /**
     * CallbackErrorHandler clears the session and opens the login screen for this code, unless the
     * login screen is already showing.
     */
    public static final int CODE_INVALID_LOGIN_TOKEN = 102;
    /**
     * CallbackErrorHandler handles this code by logging in again with the stored credentials and
     * then retrying the original call.
     */
    public static final int CODE_EXPIRED_LOGIN_TOKEN = 103;
    public static final int CODE_UPDATE_REQUIRED = 104;
    public static final int CODE_INVALID_PLATFORM = 105;
    /**
     * CallbackErrorHandler wipes the stored user data for this code, but only while a user is
     * logged in.
     */
    public static final int CODE_DEVICE_REMOVED = 110;

    public static final int CODE_SUPPORT_THREAD_NOT_FOUND = 400;
    public static final int CODE_SUPPORT_MESSAGE_NOT_FOUND = 401;
    public static final int CODE_CLOSED_MESSAGE_THREAD = 402;

    public static final int CODE_INVALID_VOUCHER_CODE = 500;
    public static final int CODE_CANCELED_VOUCHER_CODE = 501;
    public static final int CODE_ALREADY_USED_VOUCHER_CODE = 502;

    public static final int CODE_INVALID_TRANSACTION = 510;
    public static final int CODE_TRANSACTION_ALREADY_CLAIMED = 511;
    public static final int CODE_TRANSACTION_COULD_NOT_BE_VERIFIED = 512;
    public static final int CODE_STORE_TEMPORARILY_UNAVAILABLE = 513;
    public static final int CODE_INSUFFICIENT_COINS = 514;

    public static final int CODE_MOST_OF_THE_TITLES_ALREADY_PURCHASED = 700;
    public static final int CODE_ALL_TITLES_ALREADY_PURCHASED = 701;

    /**
     * This value is never compared with an API body code. CacheInterceptor uses it as the HTTP
     * status of the responses it makes up when there is no network or no cache file.
     * CallbackErrorHandler sees any status other than 200 and passes it to onServerError.
     */
    public static final int CODE_REQUEST_TIMEOUT = 408;
}
