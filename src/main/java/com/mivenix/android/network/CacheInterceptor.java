/*
 * OkHttp interceptor that adds the stored auth token as a "tkn" header and, for requests whose
 * "isCacheEnabled" header is "true", serves answers from a file cache. A cache file is named by
 * the MD5 of the URL, plus the body for POST requests. Online, a cached file is returned while it
 * is valid by the "SE"/"HE" headers, or while it is registered in CachedUrlsManager for
 * session-scoped requests; otherwise the network is called and successful answers are written
 * back. Offline, the cached copy is returned whatever its age, or a bodiless 408 when no file
 * exists.
 */
package com.mivenix.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;

public class CacheInterceptor implements Interceptor {
	private static final String TAG = CacheInterceptor.class.getSimpleName();
	/**
	 * Used for the connectivity check, for reading the saved token and for all cache file reads
	 * and writes.
	 */
	private Context context;

	public CacheInterceptor() {
	}

	public CacheInterceptor(Context context) {
		this.context = context;
	}

	/**
	 * For a POST the body is hashed too, so two calls to the same endpoint with different
	 * parameters get separate files. If writing the body fails, the hash covers the URL plus
	 * whatever reached the buffer.
	 */
	public static String getFileName(Request request) {
		if (request.method().equals("POST") && request.body() != null) {
			Buffer buffer = new Buffer();
			try {
				request.body().writeTo(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return Util.md5Hex(request.url().toString() + buffer.readUtf8());
		} else {
			return Util.md5Hex(request.url().toString());
		}
	}

	private static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online, so the request goes to the network
		// path and relies on its timeout fallbacks.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (isOnline(context)) {
			String authToken = UserSharedPreferences.readAuthToken(context);
			// The header is added only when a token has been stored, so calls made before login go
			// out without it.
			if (!authToken.equals("")) {
				request = request.newBuilder().header("tkn", authToken).build();
			}
			String requestURL = request.url().toString();
			// URLs containing "download" or "d.aspx?" skip both the cache and the request logging.
			if(!(requestURL.contains("download") || requestURL.contains("d.aspx?"))) {
				//Avoid caching of file-downloading requests
				return isCacheEnabled(request.url().toString(), request.headers().get("isCacheEnabled")) ?
						makeRequestAndCache(chain, request) :
						makeRequest(chain, request);
			} else {
				return chain.proceed(request);
			}
		} else {
			// No connectivity check passes here, so a cache-enabled request gets its stored file
			// however old it is.
			return isCacheEnabled(request.url().toString(), request.headers().get("isCacheEnabled")) ?
					getFromCache(request) :
					getNoResponse(request);
		}
	}

	/**
	 * Only the exact string "true" enables caching. A missing header is logged as an error and
	 * treated as disabled.
	 */
	public static boolean isCacheEnabled(String url, String isEnabled) {
		if (isEnabled == null) {
			Log.e(TAG, "isCacheEnabled is not set in " + url);
		}
		return isEnabled != null && isEnabled.equals("true");
	}

	// check caching headers
	private Response makeRequestAndCache(Chain chain, Request request) {
		// The first two branches both end in getFromCache. Only the third branch touches the
		// network.
		Response response = null;

		// This condition reduces to "session header true and (registered or still valid)". A
		// registered entry is reused without any expiry check. The registry lives in memory, so
		// after a process restart the file must pass checkCacheValid again.
		if(dependsOnSessionSE(request.headers().get("isSessionValid")) &&
				(isSessionCached(getFileName(request)) ||
						(!isSessionCached(getFileName(request)) && checkCacheValid(request, request.headers().get("SE"), request.headers().get("HE"))))) {
			response = getFromCache(request);
		}
		else if(checkCacheValid(request, request.headers().get("SE"), request.headers().get("HE"))) {
			response = getFromCache(request);
		}
		else {
			// A value of 0 means no hard expiry. getTimeStamp then stores 0 as the file's
			// timestamp.
			long hardExpiration = 0;
			if (hasHardExpiration(request.headers().get("HE"))) {
				hardExpiration = getHardExpiration(request);
			}
			try {
				logRequest(request);
				try {
					// On a timeout or an unresolved host the stale file is served. If there is
					// none, getFromCache returns 408.
					response = chain.proceed(request);
				} catch(SocketTimeoutException | UnknownHostException e) {
					return getFromCache(request);
				}
				if (response == null) {
					return null;
				} else if (response.body() == null || response.code() != 200) {
					// The failed body is closed before the response is discarded, which releases
					// its connection.
					if (response.body() != null) response.body().close();
					return getFromCache(request);
				}

				MediaType contentType = response.body().contentType();
				// string() consumes the body, so a fresh body is rebuilt from the same text below.
				// Without that, the caller would receive an exhausted stream.
				String json = response.body().string();
				// only successful API results ("r":0) are cached
				if (json.substring(0, Math.min(15, json.length())).contains("\"r\":0")) {
					long responseTimeStamp = getTimeStamp(hardExpiration);
					saveToFile(request, json.getBytes(), responseTimeStamp);
					CachedUrlsManager cm = CachedUrlsManager.getInstance();
					// Registering the file lets later session-scoped requests reuse it through
					// isSessionCached.
					cm.addCachedRequest(request.url().toString(), getFileName(request));
				}
				ResponseBody body = ResponseBody.create(contentType, json);
				response = response.newBuilder().body(body).build();
			} catch (IOException e) {
				e.printStackTrace();
                // An IOException whose message is exactly "timeout" falls back to the cache. Any
                // other IOException gets the made-up 408.
                if("timeout".equals(e.getLocalizedMessage()))
                    response = getFromCache(request);
                else
				    response = getNoResponse(request);
			}
		}
		return response;
	}

	private long getTimeStamp(long hardExpiration) {
		// This gives an absolute expiry in milliseconds. For example, HE=3600 gives now +
		// 3,600,000.
		return (hardExpiration != 0) ?
				new Date().getTime() + (1000L * hardExpiration) :
				0;
	}

	private int getHardExpiration(Request request) {
		// HE must hold an integer number of seconds. hasHardExpiration only screens out null and
		// empty values.
		return Integer.valueOf(request.headers().get("HE"));
	}

	private boolean hasHardExpiration(String he) {
		return he != null && !he.equals("");
	}

	/**
	 * Matches on the hashed file name, and both inner branches return true, so any registered
	 * entry counts regardless of its URL.
	 */
	private boolean isSessionCached(String requestFileName) {
		CachedUrlsManager cm = CachedUrlsManager.getInstance();
		Set<RequestInfo> cachedRequests = cm.getCachedUrls();
		if(cachedRequests != null && !cachedRequests.isEmpty()) {
			// A synchronizedSet must be locked by hand while it is iterated. Otherwise a
			// concurrent add could break the loop.
			synchronized (cachedRequests) {
			for (RequestInfo ri : cachedRequests) {
				if (ri.fileName.equals(requestFileName)) {
					if(ri.getUrl().contains("get_library")) {
						return true;
					} else {
						return true;
					}
				}
			}
			}
			return false;
		}
		else {
			return false;
		}
	}

	private boolean dependsOnSessionSE(String isSessionValid) {
		return isSessionValid != null && isSessionValid.equals("true");
	}

	/**
	 * Used for requests that are not cached. Any IOException, including a timeout, becomes the
	 * made-up 408 response instead of being thrown.
	 */
	private Response makeRequest(Chain chain, Request request) {
		Response response;
		try {
			logRequest(request);
			response = chain.proceed(request);
		} catch (IOException e) {
			response = getNoResponse(request);
		}
		return response;
	}

	private void logRequest(Request request) {
		String requestBody = "";
		String requestMessage;
		String url = request.url().toString();

		if (request.body() != null) {
			Buffer buffer = new Buffer();
			try {
				request.body().writeTo(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}

			requestBody = buffer.readUtf8();

			requestMessage = "--> " + request.method() + " " + url + " " + requestBody;
		} else {
			requestMessage = "-->" + request.method() + " " + url + " ";
		}
	}

	private Response getNoResponse(Request request) {
		// The response has no body and status 408, so a Retrofit callback treats it as a non-200
		// server error.
		return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(ApiHelper.CODE_REQUEST_TIMEOUT).build();
	}

	private void saveToFile(Request request, byte[] json, long timeStamp) {
		String fileName = getFileName(request);
		IOUtils.write(context, json, fileName, timeStamp);
	}

	/**
	 * A cache hit is always labelled application/json with status 200, whatever content type the
	 * original response had.
	 */
	private Response getFromCache(Request request) {
		Response.Builder rb = new Response.Builder();
		Response response;
		try {
			byte[] json = IOUtils.read(context, getFileName(request));
			response = rb.request(request).protocol(Protocol.HTTP_1_1).code(200)
					.body(ResponseBody.create(MediaType.parse("application/json"), json))
					.build();
		} catch (FileNotFoundException e) {
			// When the file is missing the result is a 408 with a short placeholder body, which
			// callers treat as a failure.
			response = rb.request(request).protocol(Protocol.HTTP_1_1).code(ApiHelper.CODE_REQUEST_TIMEOUT)
					.body(ResponseBody.create(MediaType.parse("application/json"), "Test"))
					.build();
		}

		return response;
	}

	/**
	 * Both "SE" and "HE" must be present, or the cache is treated as invalid.
	 */
	private boolean checkCacheValid(Request request, String softExpiration, String hardExpiration) {
		if (softExpiration != null && hardExpiration != null) {
			String fileName = getFileName(request);
			// The soft limit becomes a cutoff time. For example, SE=300 gives a cutoff of now
			// minus 300,000 ms, meaning five minutes ago; it is passed to IOUtils together with
			// the raw HE seconds.
			long softExpirationLong = (new Date().getTime()) - (Long.valueOf(softExpiration) * 1000L);
			return IOUtils.checkFileSoftValid(context, fileName, Integer.valueOf(hardExpiration), softExpirationLong);
		}
		return false;
	}
}
