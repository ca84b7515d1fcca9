/*
 * Builds the ad-server URLs the SDK requests and offers the text, file and preference helpers
 * around them. Most builders start from a scheme and host, taken either from the SERVER_ADRESS and
 * USE_HTTPS preferences or from the delivery and assets sections of an ad's env JSON. They then
 * add path segments through appendUrlPathComponent and query pairs through
 * appendUrlQueryParameter; both hand a null URL back unchanged, so a missing base gives null at
 * the end. replaceTokens fills "__...__" placeholders in ad HTML with those URLs, ad variables and
 * bundled scripts. The file helpers place each ad in a folder named by the MD5 digest of its URL
 * under the app's external files directory, and read, write and delete files there.
 */
package com.ralvatra.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers live here; beyond LOG_TAG the class keeps no state and reads its settings
 * from shared preferences on each call. Most methods catch their own exceptions and log or drop
 * them, so callers get null, an empty string, zero or an unchanged URL in place of a thrown error.
 */
public class AGUtility
{
    private static final String LOG_TAG = "AGUtility";

    public static String getDeliveryUrlBaseFromEnvironment(JSONObject env, boolean shouldUseSSL)
    {
        String result = null;
        String urlBase = null;
        if (env != null)
        {
            try
            {
                JSONObject delivery = env.optJSONObject("delivery");

                if (delivery == null)
                {
                    return result;
                }

                JSONObject dict;

                if (shouldUseSSL)
                {
                    dict = delivery.optJSONObject("https");
                }
                else
                {
                    dict = delivery.optJSONObject("http");
                }

                if (dict == null)
                {
                    return result;
                }

                urlBase = (shouldUseSSL ? "https://" : "http://") + dict.optString("hostname");

                if (dict.has("bucket"))
                {
                    urlBase = appendUrlPathComponent(urlBase, dict.optString("bucket"));
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }

            result = urlBase;
        }

        return result;
    }

    /**
     * Same shape as getDeliveryUrlBaseFromEnvironment but reads env.assets, with one extra case:
     * an assets.file object takes precedence over the http and https entries, and its hostname is
     * returned as it stands, with no scheme added and no bucket appended.
     */
    public static String getAssetsUrlBaseFromEnvironment(JSONObject env, boolean shouldUseSSL)
    {
        String result = null;
        String urlBase = null;
        if (env != null)
        {
            try
            {
                JSONObject assets = env.optJSONObject("assets");

                if (assets == null)
                {
                    return result;
                }

                JSONObject file = assets.optJSONObject("file");

                if (file != null)
                {
                    return file.optString("hostname");
                }
                else
                {
                    JSONObject dict;

                    if (shouldUseSSL)
                    {
                        dict = assets.optJSONObject("https");
                    }
                    else
                    {
                        dict = assets.optJSONObject("http");
                    }

                    if (dict == null)
                    {
                        return result;
                    }

                    String urlBaseTmp = (shouldUseSSL ? "https://" : "http://") + dict.optString("hostname");

                    if (dict.has("bucket"))
                    {
                        urlBaseTmp = AGUtility.appendUrlPathComponent(urlBaseTmp, dict.optString("bucket"));
                    }

                    urlBase = urlBaseTmp;
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }

            result = urlBase;
        }

        return result;
    }

    /**
     * Session endpoint: the server address plus "/session", with AG_SESSID and AG_R each filled by
     * its own getAGRValue call, so the two are independent random numbers. Returns null if
     * building throws.
     */
    public static String generateSessionUrl(Context context)
    {
        String sessionUrl = null;
        try
        {
            String sessionUrlTmp = appendUrlPathComponent(getServerAddress(context), "/session");
            sessionUrlTmp = appendUrlQueryParameter(sessionUrlTmp, "AG_SESSID", getAGRValue());
            sessionUrlTmp = appendUrlQueryParameter(sessionUrlTmp, "AG_R", getAGRValue());

            sessionUrl = sessionUrlTmp;
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return sessionUrl;
    }

    /**
     * Returns the server address plus "/status", with no query parameters; null only when an
     * exception is logged.
     */
    public static String getEnhancedReachabilityUrl(Context context)
    {
        String enhancedReachabilityUrl = null;
        try
        {
            enhancedReachabilityUrl = appendUrlPathComponent(getServerAddress(context), "/status");
        } 
        catch(Exception e) 
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        } 

        return enhancedReachabilityUrl;
    }

    /**
     * Appends "/mobile_stats" to the server address, then the device, app and SDK parameters added
     * by appendMobileStatsToUrlString.
     */
    public static String generateMobileStatsUrl(Context context)
    {
        String mobileStatsUrl = null;
        try
        {
            mobileStatsUrl = appendMobileStatsToUrlString(appendUrlPathComponent(getServerAddress(context), "/mobile_stats"), context);
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return mobileStatsUrl;
    }

    /**
     * Takes the stable URL from generateIdempotentAdRequestUrl and adds the two parameters that
     * change on every call: AG_LT, the local time from getTimeISO8601, and AG_R, a fresh random
     * number. A null base makes both appends pass null through.
     */
    public static String generateAdRequestUrl(String spotId, Context context, Map<String, Object> parameters)
    {
        String adUrl = null;
        try
        {
            String adUrlTmp = generateIdempotentAdRequestUrl(spotId, context, parameters);
            adUrlTmp = appendUrlQueryParameter(adUrlTmp, "AG_LT", getTimeISO8601());
            adUrlTmp = appendUrlQueryParameter(adUrlTmp, "AG_R", getAGRValue());

            adUrl = adUrlTmp;
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return adUrl;
    }

    public static String generateIdempotentAdRequestUrl(String spotId, Context context, Map<String, Object> parameters)
    {
        String adUrl = null;
        try
        {
            String adUrlTmp = appendUrlPathComponent(getServerAddress(context), "/impressions/int_nc/");
            // The previous segment ends in "/", so this one is joined with a single slash; spotId
            // is inserted without encoding.
            adUrlTmp = appendUrlPathComponent(adUrlTmp, "as=" + spotId + ".json");

            adUrlTmp = appendUrlQueryParameter(adUrlTmp, "AG_ANDROID_ID", getAndroidId(context));

            adUrlTmp = appendUrlQueryParameter(adUrlTmp, "AG_GOOGLE_IFA", getGoogleIfa(context));


            // The opt-out flag is sent only when set; there is never an AG_OPTOUT=0 pair.
            if (getGoogleOptout(context) == true)
            {
                adUrlTmp = appendUrlQueryParameter(adUrlTmp, "AG_OPTOUT", "1");
            } 

            adUrlTmp = appendMetadataToUrlString(adUrlTmp, context, parameters);

            adUrl = adUrlTmp;
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return adUrl;
    }


    /**
     * Maps the ad's "template" string to an AGSpotType: it is upper-cased, every "MOBILEAPP::M"
     * and "TABLETAPP::T" is removed, and the rest must equal a constant name, so "MobileApp::MFoo"
     * becomes valueOf("FOO"). An unknown or empty name, or a null dictionary, throws inside the
     * try, is logged, and null is returned.
     */
    public static AGSpotView.AGSpotType getAdTypeFromDictionary(JSONObject dictionary)
    {
        AGSpotView.AGSpotType type = null;
        try
        {
            String template = dictionary.optString("template");
            type = AGSpotView.AGSpotType.valueOf(template.toUpperCase(Locale.US).replaceAll("MOBILEAPP::M", "").replaceAll("TABLETAPP::T", ""));
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, e.getMessage(), e);
        }

        return type;
    }

    /**
     * Download tracker URL: the delivery base from envDict, then the tracker path, the device IDs,
     * the opt-out flag and AG_R. When the delivery base is null, appendUrlPathComponent returns
     * null and every later append keeps it null.
     */
    public static String generateAdBundleDownloadTrackerUrl(JSONObject envDict, String downloadTracker, Context context)
    {
        String downloadTrackerFullUrl = null;
        try
        {
            boolean shouldUseSSL = shouldUseSSL(context);

            String deliveryUrlBase = getDeliveryUrlBaseFromEnvironment(envDict, shouldUseSSL);
            String downloadTrackerFullUrlTmp = appendUrlPathComponent(deliveryUrlBase, downloadTracker);
            downloadTrackerFullUrlTmp = appendUrlQueryParameter(downloadTrackerFullUrlTmp, "AG_ANDROID_ID", getAndroidId(context));
            downloadTrackerFullUrlTmp = appendUrlQueryParameter(downloadTrackerFullUrlTmp, "AG_GOOGLE_IFA", getGoogleIfa(context));

            if (getGoogleOptout(context) == true)
            {
                downloadTrackerFullUrlTmp = appendUrlQueryParameter(downloadTrackerFullUrlTmp, "AG_OPTOUT", "1");
            } 

            downloadTrackerFullUrlTmp = appendUrlQueryParameter(downloadTrackerFullUrlTmp, "AG_R", getAGRValue());

            downloadTrackerFullUrl = downloadTrackerFullUrlTmp;
        }
        catch (Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return downloadTrackerFullUrl;
    }

    /**
     * Appends the clickTAG entry of dictionary.clicks to the delivery base. Unlike
     * generateAdClickUrl it reads with optString, so a missing clickTAG gives the delivery base
     * with a trailing slash rather than null. Both env and clicks must be objects, or the result
     * is null.
     */
    public static String generateImageAdClickUrl(JSONObject dictionary, Context context)
    {
        String imageAdClickUrl = null;

        if (dictionary != null)
        {
            try
            {
                if (dictionary.optJSONObject("env") != null && dictionary.optJSONObject("clicks") != null)
                {
                    boolean shouldUseSSL = shouldUseSSL(context);
                    String deliveryUrlBase = AGUtility.getDeliveryUrlBaseFromEnvironment(dictionary.optJSONObject("env"), shouldUseSSL);

                    imageAdClickUrl = AGUtility.appendUrlPathComponent(deliveryUrlBase, dictionary.optJSONObject("clicks").optString("clickTAG"));
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }

        return imageAdClickUrl;
    }

    public static String generateImagePayloadUrl(JSONObject dictionary, Context context)
    {
        return AGUtility.generateAdFileUrl(dictionary, "image", context);
    }

    public static String generateHtmlPayloadUrl(JSONObject dictionary, Context context)
    {
        return AGUtility.generateAdFileUrl(dictionary, "html_file", context);
    }

    /**
     * Click URL for any key of dictionary.clicks; replaceTokens calls this for
     * __AG_AD_CLICK_URL[key]__ tokens. getString throws when the key is absent, and the exception
     * is logged and null returned.
     */
    public static String generateAdClickUrl(JSONObject dictionary, String key, Context context)
    {
        String adClickUrl = null;

        if (dictionary != null)
        {
            try
            {
                if (dictionary.optJSONObject("env") != null && dictionary.optJSONObject("clicks") != null)
                {
                    boolean shouldUseSSL = shouldUseSSL(context);
                    String deliveryUrlBase = AGUtility.getDeliveryUrlBaseFromEnvironment(dictionary.optJSONObject("env"), shouldUseSSL);

                    adClickUrl = AGUtility.appendUrlPathComponent(deliveryUrlBase, dictionary.getJSONObject("clicks").getString(key));
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }

        return adClickUrl;
    }

    /**
     * Same as generateAdClickUrl but reads dictionary.interactions; replaceTokens uses it for
     * __AG_AD_IACTION_URL[key]__ tokens.
     */
    public static String generateAdInteractionUrl(JSONObject dictionary, String key, Context context)
    {
        String interactionUrl = null;

        if (dictionary != null)
        {
            try
            {
                if (dictionary.optJSONObject("env") != null && dictionary.optJSONObject("interactions") != null)
                {
                    boolean shouldUseSSL = shouldUseSSL(context);
                    String deliveryUrlBase = AGUtility.getDeliveryUrlBaseFromEnvironment(dictionary.optJSONObject("env"), shouldUseSSL);

                    interactionUrl = AGUtility.appendUrlPathComponent(deliveryUrlBase, dictionary.getJSONObject("interactions").getString(key));
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }

        return interactionUrl;
    }

    /**
     * Requires an env object; a missing impression_tracker gives an empty path, so the result is
     * the delivery base with a trailing slash.
     */
    public static String generateImpressionUrl(JSONObject dictionary, Context context)
    {
        String impressionTrakerUrl = null;

        if (dictionary != null)
        {
            try
            {
                if (dictionary.optJSONObject("env") != null && dictionary.optString("impression_tracker") != null)
                {
                    boolean shouldUseSSL = shouldUseSSL(context); 
                    String deliveryUrlBase = AGUtility.getDeliveryUrlBaseFromEnvironment(dictionary.optJSONObject("env"), shouldUseSSL);

                    impressionTrakerUrl = AGUtility.appendUrlPathComponent(deliveryUrlBase, dictionary.optString("impression_tracker"));
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }

        return impressionTrakerUrl;
    }

    /**
     * Returns null for a null dictionary or when "files" is absent or not an object.
     */
    public static JSONObject getFileUrlsFromJsonDict(JSONObject dict)
    {
        return (dict == null)?null:dict.optJSONObject("files");
    }

    public static String generateAdFileUrl(JSONObject dictionary, String key, Context context)
    {
        String adFileUrl = null;

        if (dictionary != null)
        {
            try
            {
                if (dictionary.optJSONObject("env") != null && dictionary.optJSONObject("files") != null) 
                {
                    boolean shouldUseSSL = shouldUseSSL(context);

                    String assetsUrlBase = AGUtility.getAssetsUrlBaseFromEnvironment(dictionary.optJSONObject("env"), shouldUseSSL);
                    adFileUrl = AGUtility.appendUrlPathComponent(assetsUrlBase, dictionary.optJSONObject("files").getString(key));
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }

        return adFileUrl;
    }

    /**
     * Every URL builder here takes its scheme from this USE_HTTPS flag; it is false when unset,
     * and also when context is null, since getBooleanFromSharedPreferences then ignores the
     * default.
     */
    public static boolean shouldUseSSL(Context context)
    {
        return AGUtility.getBooleanFromSharedPreferences(context, "USE_HTTPS", false);
    }

    /**
     * Uses SERVER_ADRESS from preferences, or a built-in default host when unset, and prepends the
     * scheme, so a stored value must not carry a scheme of its own.
     */
    protected static String getServerAddress(Context context)
    {
        String serverAddress = AGUtility.getStringFromSharedPreferences(context, "SERVER_ADRESS", "d.adserver.example");
        boolean shouldUseSSL = AGUtility.shouldUseSSL(context);
        String scheme = shouldUseSSL ? "https://" : "http://";

        return scheme + serverAddress;
    }

    /**
     * Prefers AG_MOBILE_APP_CHIP_KEY and falls back to the CHIP_KEY preference; null when neither
     * is stored, which makes appendUrlQueryParameter drop the parameter.
     */
    private static String getMobileAppChipKey(Context context)
    {
        String mobileAppChipKey = AGUtility.getStringFromSharedPreferences(context, "AG_MOBILE_APP_CHIP_KEY", null);

        if (mobileAppChipKey == null) 
        {
            mobileAppChipKey = AGUtility.getStringFromSharedPreferences(context, "CHIP_KEY", null);
        }

        return mobileAppChipKey;
    }

    private static String getMobileAppId(Context context)
    {
        return AGUtility.getStringFromSharedPreferences(context, "AG_MOBILE_APP_ID", null); 
    }

    /**
     * Local time with its UTC offset, written by the "ZZZZZ" pattern. A new formatter is built on
     * each call, so no SimpleDateFormat instance is shared between threads.
     */
    private static String getTimeISO8601()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(new Date());
    }

    /**
     * getApplicationLabel returns a CharSequence; a failing String cast, like any other failure,
     * lands in the empty catch and yields null, which removes AG_APP_NAME from the URL.
     */
    private static String getAppName(Context context)
    {
        String appName = null;

        try
        {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo  = packageManager.getApplicationInfo(context.getPackageName(), 0);

            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        }
        catch(Exception e)
        {

        }

        return appName;
    }

    /**
     * versionName of this package; null on failure or when none is set, and then AG_APP_VERSION is
     * left out.
     */
    private static String getAppVersion(Context context)
    {
        String appVersion = null;

        try
        {
            appVersion = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {

        }

        return appVersion;
    }

    /**
     * The integer versionCode as text, e.g. 7 gives "7"; null only if the package lookup throws.
     */
    private static String getVersionCode(Context context)
    {
        String versionCode = null;

        try
        {
            versionCode = String.valueOf(context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (Exception e)
        {
        
        }

        return versionCode;
    }

    /**
     * Adds the caller's parameters as query pairs sorted by key, so the same map yields the same
     * order whatever its type. Each value goes through toString; a null value throws, is caught,
     * and that key is skipped. AG_MOBILE_APP_CHIP_KEY and AG_MOBILE_APP_ID are then taken from
     * preferences only when the caller did not pass them, so a caller's value wins. A null url or
     * context logs and returns url unchanged.
     */
    public static String appendMetadataToUrlString(String url, Context context, Map<String, Object> parameters)
    {
        if (url != null && context != null)
        {
            if (parameters != null)
            {
                // Copies the keys into a mutable list so sorting leaves the caller's map alone.
                List<String> parameterKeys = new LinkedList<String>(parameters.keySet());
                Collections.sort(parameterKeys);

                for (String key : parameterKeys)
                {
                    try
                    {
                        url = appendUrlQueryParameter(url, key, parameters.get(key).toString());
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
            
            if (parameters == null || !parameters.containsKey("AG_MOBILE_APP_CHIP_KEY"))
            {
                url = appendUrlQueryParameter(url, "AG_MOBILE_APP_CHIP_KEY", getMobileAppChipKey(context));
            }

            if (parameters == null || !parameters.containsKey("AG_MOBILE_APP_ID"))
            {
                url = appendUrlQueryParameter(url, "AG_MOBILE_APP_ID", getMobileAppId(context));
            }
        }
        else
        {
            Log.e(AGUtility.LOG_TAG, "Cannot execute appendMetadataToUrlString.");
        }

        return url;
    }

    /**
     * Adds device and app descriptors: device IDs, opt-out flag, app name, version name, version
     * code, package name, fixed SDK version and build strings, system name, API level, model and a
     * random AG_R. Any value that comes back null is dropped by appendUrlQueryParameter, so the
     * set of parameters can differ between devices.
     */
    private static String appendMobileStatsToUrlString(String url, Context context)
    {
        if (url != null && context != null)
        {
            url = appendUrlQueryParameter(url, "AG_ANDROID_ID", getAndroidId(context));

            url = appendUrlQueryParameter(url, "AG_GOOGLE_IFA", getGoogleIfa(context));

            if (getGoogleOptout(context) == true)
            {
                url = appendUrlQueryParameter(url, "AG_OPTOUT", "1");
            }

            url = appendUrlQueryParameter(url, "AG_APP_NAME", getAppName(context));

            url = appendUrlQueryParameter(url, "AG_APP_VERSION", getAppVersion(context));

            url = appendUrlQueryParameter(url, "AG_APP_BUNDLE_VERSION", getVersionCode(context));

            url = appendUrlQueryParameter(url, "AG_APP_ID", context.getPackageName());

            url = appendUrlQueryParameter(url, "AG_SDK_VERSION", "2.7");

            url = appendUrlQueryParameter(url, "AG_SDK_BUILD", "28ba092919dff874ac1296606ede443668030d80");

            url = appendUrlQueryParameter(url, "AG_SYSTEM_NAME", "ANDROID");

            url = appendUrlQueryParameter(url, "AG_SYSTEM_VERSION", String.valueOf(Build.VERSION.SDK_INT));

            // Avoids repeating the maker: with manufacturer "Acme", model "Acme X1" stays "Acme
            // X1" while model "X1" becomes "Acme X1". The check is case-sensitive, so model "acme
            // X1" becomes "Acme acme X1".
            String modelString = Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
            url = appendUrlQueryParameter(url, "AG_DEVICE_MODEL", modelString);

            url = appendUrlQueryParameter(url, "AG_R", getAGRValue());
        }
        else
        {
            Log.e(AGUtility.LOG_TAG, "Cannot execute appendMetadataToUrlString.");
        }

        return url;
    }

    /**
     * Random nine-character number: Math.random()*1e7 lies in [0, 1e7), ceil maps it to
     * 0..10000000 and +1 to 1..10000001, which %09d pads with zeros, e.g. 42 gives "000000042" and
     * the maximum gives "010000001".
     */
    private static String getAGRValue()
    {
        return String.format(Locale.US, "%09d", (int) Math.ceil(Math.random()*1e7)+1);
    }

    /**
     * Settings.Secure may return null here, and then callers' appends drop AG_ANDROID_ID.
     */
    static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Each call goes through AGCacheManager.getInstance().initialize(context) and reads
     * getGoogleIfa from the object initialize returns; a null result drops AG_GOOGLE_IFA from the
     * URLs.
     */
    static String getGoogleIfa(Context context)
    {
        return AGCacheManager.getInstance().initialize(context).getGoogleIfa();
    }

    static boolean getGoogleOptout(Context context)
    {
        return AGCacheManager.getInstance().initialize(context).getGoogleIfaOptout();
    }

    public static String appendUrlPathComponent(String url, String pathComponent)
    { 
        if (url == null)
        {
            return null;
        }

        try
        {
            if (pathComponent == null)
            {
                pathComponent = "";
            }

            // Take off the query
            String urlQueryString = "";
            String[] urlComponents = url.split("\\?");
            if (urlComponents != null)
            {
                if (urlComponents.length == 2)
                {
                    url = urlComponents[0];
                    urlQueryString = "?" + urlComponents[1];
                }
            }

            if (!url.endsWith("/"))
            {
                url += "/";
            }

            if (pathComponent.startsWith("/"))
            {
                pathComponent = pathComponent.substring(1);
            }

            url += pathComponent + urlQueryString;
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return url;
    }

    /**
     * The name and value are URL-encoded. A null name or value leaves the URL unchanged, so an
     * absent ID simply drops out of the request.
     */
    public static String appendUrlQueryParameter(String url, String name, String value)
    {
        // Expect a valid URL
        if (url == null || name == null || value == null)
        {
            return url;
        }

        url += (url.contains("?")?"&":"?") + Uri.encode(name) + "=" + Uri.encode(value);

        return url;
    }

    /**
     * Logical density of the default display. A new DisplayMetrics holds zero, so when the window
     * service lookup throws, the logged exception leaves 0 as the result.
     */
    public static float getScreenDensity(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        try
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return metrics.density;
    }

    /**
     * Fills ad HTML placeholders. After adding a viewport meta tag after each "<head>", it scans
     * from workingRange for pairs of "__" markers and takes the text between them, markers
     * included, as a token. Fixed tokens are replaced everywhere at once; "__NAME[var]__" tokens
     * are resolved from the ad dictionary and context. After each replacement the scan restarts at
     * the token's start, so inserted text is scanned too. Unresolved tokens stay in the output.
     * Null input or dictionary returns null; an exception returns the text as processed so far.
     */
    public static String replaceTokens(String input, JSONObject dictionary, Context context)
    {
        if (input == null || dictionary == null)
        {
            return null;
        }

        try
        {
            boolean continueSearch = true;
            int workingRange = 0;
            int nestingDepth = 0, nestingRangeStart = 0, nestingRangeEnd = 0;

            // replaceAll reads "<head>" as a regex that matches only the literal lower-case tag
            // without attributes; "<HEAD>" or "<head lang=...>" gets no viewport tag.
            input = input.replaceAll("<head>", "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\" />");

            while(continueSearch)
            {
                int tokenStart = -1;

                if (input != null)
                {
                    tokenStart = input.indexOf("__", workingRange);
                }

                if (tokenStart == -1)
                {
                    continueSearch = false;
                    continue;    
                }

                // The closing marker is searched from tokenStart+2 so the opening "__" cannot
                // close itself; "____" still forms the token "____".
                int tokenEnd = input.indexOf("__", tokenStart + 2);

                if (tokenEnd == -1)
                {
                    continueSearch = false;
                    continue;    
                }

                String token = input.substring(tokenStart, tokenEnd + 2); 
                String val = null;
                // By default the scan resumes past the whole token; the branches below move
                // workingRange back when they need to.
                workingRange = tokenStart + token.length();

                // Only pairs starting with "__AG", plus "__RANDOM_NUMBER__", are handled; any
                // other pair is left in the text.
                if (!token.startsWith("__AG") && !token.equals("__RANDOM_NUMBER__"))
                {
                    // When the pair is not a token, the scan moves only two characters so that the
                    // closing "__" can open the next token. For example, in "__bar__AG_JS__" the
                    // first pair is "__bar__"; moving from tokenStart+2 then finds "__AG_JS__".
                    workingRange = tokenStart + 2;
                    continue;
                }

                // Both random tokens give an int from 0 to 999999. Because replaceAll below
                // substitutes one value for every occurrence, all copies of the token in a
                // document get the same number.
                if (token.equals("__AG_RANDOM_NUMBER__"))
                {
                    val = String.valueOf((int) (Math.random() * (1e6)));
                }
                else if (token.equals("__RANDOM_NUMBER__"))
                {
                    val = String.valueOf((int) (Math.random() * (1e6)));
                }
                else if (token.equals("__AG_MRAID_JS__") || token.equals("__AG_ORMMA_JS__"))
                {
                    // Both the MRAID and ORMMA tokens become a tag that loads mraid.js by relative
                    // URL.
                    val = "<script src=\"mraid.js\" type=\"text/javascript\"></script>";
                }
                else if (token.equals("__AG_JQUERY_JS__"))
                {
                    // Bundled scripts are inlined from the classpath; if the resource is missing,
                    // getFileContentsFromJar returns "" and an empty script element is inserted.
                    val = "<script type=\"text/javascript\">" + AGUtility.getFileContentsFromJar("/ag_assets/jquery_v182.js", AGUtility.class) + "</script>";
                }
                else if (token.equals("__AG_JS__"))
                {
                    val = "<script type=\"text/javascript\">" + AGUtility.getFileContentsFromJar("/ag_assets/ralvatra_mobile_app.js", AGUtility.class) + "</script>";
                }

                if (val != null)
                {
                    // The token is used as a regex here. The fixed tokens above contain only
                    // letters and underscores, so they match literally. quoteReplacement keeps any
                    // "$" or "\" in script text from being read as group references. Every
                    // occurrence is replaced, and the scan restarts at tokenStart so that the inserted text
                    // is also searched for tokens.
                    input = input.replaceAll(token, Matcher.quoteReplacement(val));
                    workingRange = tokenStart;
                    continue;
                }

                // Bounds repeated expansion. The nesting range spans the text inserted by the last
                // bracketed replacement. The first token found inside it raises nestingDepth to 1
                // and is handled normally; a second one raises it to 2, resets it to 0 and, since
                // workingRange already points past the token, skips it. So a variable x whose
                // value is "__AG_AD_VAR[x]__" is expanded at most twice before the scan moves on.
                if (tokenStart >= nestingRangeStart && tokenStart <= nestingRangeEnd)
                {
                    nestingDepth++;
                    
                    if (nestingDepth > 1)
                    {
                        nestingDepth = 0;
                        continue;
                    }
                }

                // A bracketed token needs an upper-case name and a non-empty variable of letters,
                // digits, "-" or "_", as in "__AG_AD_VAR[title]__". Any other "__AG" pair goes to
                // the else branch.
                if (Pattern.compile("__[A-Z_]+\\[([a-zA-Z0-9\\-_]+)\\]__").matcher(token).matches())
                {
                    // The first "[...]" group is taken; group(0) includes the brackets, which are
                    // stripped below, so "[title]" gives var "title".
                    Matcher match = Pattern.compile("\\[([a-zA-Z0-9\\-_]*?)\\]").matcher(token);

                    if (match.find())
                    {
                        if (match.groupCount() == 1)
                        {
                            String var = match.group(0).replace("[", "").replace("]", "");

                            // Each name picks its lookup: click, interaction and file URLs through
                            // the generators above, ad variables from dictionary.variables, and a
                            // versioned jQuery file from the classpath. A name that matches none,
                            // or a lookup that throws, leaves val null.
                            try
                            {
                                if (token.startsWith("__AG_AD_CLICK_URL"))
                                {
                                    val = AGUtility.generateAdClickUrl(dictionary, var, context);
                                }
                                else if (token.startsWith("__AG_AD_IACTION_URL"))
                                {
                                    val = AGUtility.generateAdInteractionUrl(dictionary, var, context);
                                }
                                else if (token.startsWith("__AG_AD_FILE_URL"))
                                {
                                    val = AGUtility.generateAdFileUrl(dictionary, var, context);
                                }
                                else if (token.startsWith("__AG_AD_VAR"))
                                {
                                    val = dictionary.getJSONObject("variables").getString(var);
                                }
                                else if (token.startsWith("__AG_JQUERY_JS"))
                                {
                                    // The variable becomes part of the resource path, e.g. var
                                    // "v182" reads "/ag_assets/jquery_v182.js"; the pattern above
                                    // limits it to letters, digits, "-" and "_".
                                    val = "<script type=\"text/javascript\">" + AGUtility.getFileContentsFromJar("/ag_assets/jquery_" + var + ".js", AGUtility.class) + "</script>";   
                                }
                            }
                            catch(Exception e)
                            {

                            }

                            if (val != null)
                            {
                                // String.replace is literal, so the brackets in the token need no
                                // escaping; every occurrence still gets the same value.
                                input = input.replace(token, val);
                                workingRange = tokenStart;
                                nestingRangeStart = tokenStart;
                                // Records where the inserted value sits so the depth check above
                                // can recognise tokens that came from it.
                                nestingRangeEnd = tokenStart + val.length();
                                continue;
                            }
                        }
                    }
                }
                else
                {
                    // An "__AG" pair that is not a bracketed token moves on by only two
                    // characters, as non-tokens do; a bracketed token that could not be resolved
                    // instead keeps the position past its whole text and stays in the output.
                    workingRange = tokenStart + 2;
                }
            }
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }

        return input;
    }

    /**
     * Reads a classpath resource as UTF-8 text through the given class, where a leading "/" makes
     * the path absolute on the classpath. A null argument, a missing resource or a read error
     * gives an empty string, never null.
     */
    public static String getFileContentsFromJar(String path, Class<?> c) 
    {

        String fileContent = "";
        if (path == null || c == null)
        {
            return fileContent;
        }

        InputStream in = null;
        try
        {
            in = c.getResourceAsStream(path);

            if (in == null)
            {
                return fileContent;
            }

            // read until the end of the stream: available() and a single read may give less
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8*1024];
            int count;

            while ((count = in.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, count);
            }

            try
            {
                fileContent = new String(bytes.toByteArray(), "UTF-8");

                if (fileContent == null)
                {
                    fileContent = "";
                }
            }
            catch(Exception e)
            {
                Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);

                if (fileContent == null)
                {
                    fileContent = "";
                }
            }
        }
        catch (IOException e)
        {

        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {

                }
            }
        }

        return fileContent;
    }

    /**
     * Streams a classpath resource into the file at destPath in 8 KB chunks, creating or
     * overwriting it. Errors while opening or copying are swallowed without logging; both streams
     * are closed in finally whatever happened.
     */
    public static void copyFileFromJarToExternalStorage(Class<?> c, String path, String destPath)
    {
        if (c == null || path == null || destPath == null)
        {
            Log.e(AGUtility.LOG_TAG, "Error: Cannot execute copyFileFromJarToExternalStorage.");
            return;
        }

        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = c.getResourceAsStream(path);
            out = new FileOutputStream(destPath);

            byte[] buffer = new byte[8*1024];

            int count;

            // read returns -1 at the end of the stream, which ends the copy.
            while((count = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, count);
            }
        }
        catch(Exception e)
        {

        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch(Exception e1)
            {

            }
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch(Exception e1)
            {

            }
        }  

    }

    public static String getFileContentsFromLocalStorage(String path)
    {
        path = path.replace("file://", "/");

        File file = new File(path);

        FileInputStream in = null;
        String fullString = null;

        try 
        {
            in = new FileInputStream(file);

            if (in != null)
            {
                // The buffer is sized from available() and filled by a single read call.
                byte b[] = new byte[in.available()];
                in.read(b);
                fullString = new String(b);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {

            }
        }

        return fullString;
    }

    /**
     * Same path handling and single read as getFileContentsFromLocalStorage, then decodes the
     * bytes as an image; null when the file cannot be read or BitmapFactory cannot decode it.
     */
    public static Bitmap getImageFileContentsFromLocalStorage(String path)
    {
        path = path.replace("file://", "/");

        File file = new File(path);

        FileInputStream in = null;
        Bitmap image = null;

        try 
        {
            in = new FileInputStream(file);

            if (in != null)
            {
                byte b[] = new byte[in.available()];
                in.read(b);
                image = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {

            }
        }

        return image;
    }

    /**
     * Returns null for a null or malformed URL string.
     */
    public static URI urlStringToURI(String urlString)
    {
        URI uri = null;
        try
        {
            URL url = new URL(urlString);
            try
            {
                // A valid URL is taken as it is, so its escaped octets (as appendUrlQueryParameter
                // writes them) are not quoted a second time.
                uri = url.toURI();
            }
            catch (URISyntaxException e)
            {
                // The multi-argument constructor quotes characters that a URI does not allow, such
                // as spaces in the path, so strings that URL accepts but URI rejects still
                // convert.
                uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
            }
        }
        catch (Exception e)
        {
            
        }

        return uri;
    }



    /**
     * Writes the SDK version and build string at verbose level under the caller's tag.
     */
    public static void logSDKVersion(String logTag)
    {
        Log.v(logTag, "AG_ANDROID_SDK v2.7 (28ba092919dff874ac1296606ede443668030d80)");
    }

    /**
     * Stores a string in the SDK's private preferences file, which the getters below read; a null
     * value removes the key. commit writes to disk before returning. A null context or key does
     * nothing.
     */
    protected static void writeToSharedPreferences(Context context, String key, String value)
    {
        if (context == null || key == null)
        {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("RALVATRA_SDK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        if (value != null)
        {
            sharedPreferencesEditor.putString(key, value);
        }
        else
        {
            sharedPreferencesEditor.remove(key);
        }

        sharedPreferencesEditor.commit();
    }
    /**
     * Boolean form of the method above; the boxed Boolean lets null mean remove.
     */
    protected static void writeToSharedPreferences(Context context, String key, Boolean value)
    {
        if (context == null || key == null)
        {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("RALVATRA_SDK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        if (value != null)
        {
            sharedPreferencesEditor.putBoolean(key, value);
        }
        else
        {
            sharedPreferencesEditor.remove(key);
        }

        sharedPreferencesEditor.commit();
    }
    /**
     * With a null context or key the result is false even when defaultValue is true; otherwise it
     * is the stored flag or defaultValue.
     */
    protected static boolean getBooleanFromSharedPreferences(Context context, String key, boolean defaultValue)
    {
        boolean value = false;
        if (context == null || key == null)
        {
            return value;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("RALVATRA_SDK_PREF", Context.MODE_PRIVATE);
        value = sharedPreferences.getBoolean(key, defaultValue);
        return value;
    }
    /**
     * With a null context or key the result is null rather than defaultValue. A non-string stored
     * under the key makes getString throw ClassCastException, which is not caught here.
     */
    protected static String getStringFromSharedPreferences(Context context, String key, String defaultValue)
    {
        String value = null;
        if (context == null || key == null)
        {
            return value;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("RALVATRA_SDK_PREF", Context.MODE_PRIVATE);
        value = sharedPreferences.getString(key, defaultValue);

        return value;
    }


    /**
     * Splits a raw query on "&" and each pair at its first "=", keeping insertion order; values
     * are not URL-decoded. For "a=1&b&&c=x=y" the map is {a=1, b=, c=x=y}. A repeated key keeps
     * its first position but takes the last value.
     */
    public static Map<String, String> parseQuery(String query) 
    {  
        Map<String, String> params = new LinkedHashMap<String,String>();

        if (query == null)
        {
            return params;
        }

        final String[] pairs = query.split("&");

        if (pairs == null)
        {
            return params;
        }

        for(String pair : pairs)
        {

            int idx = pair.indexOf("=");

            // A parameter without "=" has an empty value; an empty pair, as an empty query gives,
            // is skipped.
            if (idx < 0)
            {
                if (pair.length() > 0)
                {
                    params.put(pair, "");
                }
                continue;
            }

            params.put(pair.substring(0, idx), pair.substring(idx+1));
        }

        return params;

    }
    

    /**
     * The platform returns no external files directory when shared storage is unavailable, and
     * then null is returned after logging. context must be non-null.
     */
    public static String getExtFilesPath(Context context)
    {
        String path = null;

        File extFiesDir = context.getExternalFilesDir(null);

        if (extFiesDir != null && extFiesDir.getAbsolutePath() != null)
        {
            path = extFiesDir.getAbsolutePath();
        }
        else
        {
            Log.e(AGUtility.LOG_TAG, "ERROR: Cannot get extFiesDir");
        }

        return path;
    }

    /**
     * Appends the SDK folder to the external files path; null when that path is unavailable.
     */
    public static String getAgDirPath(Context applicationContext)
    {
        String extFilseDirString = AGUtility.getExtFilesPath(applicationContext);

        if (extFilseDirString == null)
        {
            return null;
        }

        return (extFilseDirString + File.separator + "RalvaTraAds");
    }

    /**
     * Web root folder inside the SDK folder; null passes up from the levels below.
     */
    public static String getAgWebRootDirPath(Context applicationContext)
    {
        String agDirPath = AGUtility.getAgDirPath(applicationContext);

        if (agDirPath == null)
        {
            return null;
        }

        return (agDirPath + File.separator + "RalvaTraWebRoot");
    }

    /**
     * Joins a relative path from an ad bundle onto that ad's cache folder and rejects it when it
     * resolves outside the folder: "img/a.png" is kept, while "../other/x" canonicalises to a
     * sibling folder and returns null after logging.
     */
    public static String getAgCachedAdLocalFilePath(Context context, String url, String filePath)
    {
        String adDirPath = getAgCachedAdLocalDir(context, url);
        String localFilePath = adDirPath + File.separator + filePath;

        if (!isWithinDirectory(new File(adDirPath), new File(localFilePath)))
        {
            Log.e(AGUtility.LOG_TAG, "Error: File path is outside of the ad directory: " + filePath);
            return null;
        }

        return localFilePath;
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The separator suffix
     * keeps out a sibling with a shared prefix: with dir "/w/ab", "/w/abc/f" fails although it
     * starts with "/w/ab". If either path cannot be resolved the answer is false.
     */
    private static boolean isWithinDirectory(File dir, File file)
    {
        try
        {
            String dirPath = dir.getCanonicalPath();
            String canonicalFilePath = file.getCanonicalPath();
            return canonicalFilePath.equals(dirPath) || canonicalFilePath.startsWith(dirPath + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Each ad gets its own folder under the web root, named by the 32-character hex digest of its
     * URL, so the same URL always maps to the same folder.
     */
    public static String getAgCachedAdLocalDir(Context context, String url)
    {
        String webRootDirPath = AGUtility.getAgWebRootDirPath(context);
        String adName = AGUtility.digest(url);

        return webRootDirPath + File.separator + adName;
    }

    /**
     * Writes bytes to file, replacing any existing content: it creates the parent folders, creates
     * the file if missing, then writes through a buffered stream. Each step logs its own failure
     * and the next step is still tried; nothing is reported to the caller. file must have a parent
     * path, or the first step logs an exception.
     */
    public static void createFileWithBytes(File file, byte[] bytes)
    {
       try
              {
                  (new File(file.getParent())).mkdirs();
              }

              catch(Exception e2)
              {
                  Log.e(AGUtility.LOG_TAG, e2.getMessage(), e2);
              }

              try
              {
                  file.createNewFile();
              }
              catch(IOException ioE)
              {
                  Log.e(AGUtility.LOG_TAG, ioE.getMessage(), ioE);
              }
              BufferedOutputStream bos = null;
              try
              {
                  bos = new BufferedOutputStream(new FileOutputStream(file));


                  bos.write(bytes);

                  bos.flush();
              }
              catch(Exception e2)
              {
                  Log.e(AGUtility.LOG_TAG, e2.getMessage(), e2);
              }
              finally
              {
                  try
                  {
                      if (bos != null)
                      {
                          bos.close();
                      }
                  }
                  catch(Exception e3)
                  {

                  }
              }

    }

    /**
     * Deletes a folder tree depth-first, children before their folder, since File.delete removes
     * only empty folders. Results of delete are ignored, so an entry that cannot be removed leaves
     * its parent folders in place without notice. A plain file passed in has no listing and is
     * deleted directly.
     */
    public static void deleteFolder(File folder) 
    {
        try
        {
            File[] files = folder.listFiles();

            if (files != null)
            {
                for (File f : files)
                {

                    if (f.isDirectory())
                    {
                        deleteFolder(f);
                    }
                    else
                    {
                        f.delete();
                    }
                }
            }

            folder.delete();
        }
        catch(Exception e)
        {
            Log.e(AGUtility.LOG_TAG, "Error: " + e.getMessage(), e);
        }
    }

    public static String readTextFile(File file)
    {
        InputStream in = null;
        String fullString = null;

        try 
        {
            int len = (int) file.length();
            in = new FileInputStream(file);

            byte b[] = new byte[len];
            int offset = 0;
            int numRead = 0;

            if (in != null)
            {
                // One read may return fewer bytes than asked, so the loop continues until len
                // bytes are in or the stream ends; any unread tail of the buffer stays zero bytes.
                while (offset < len && (numRead = in.read(b, offset, len - offset)) >= 0) 
                {
                    offset += numRead;
                }     
            }
            // Decodes as UTF-8 using file.length() as the size taken before opening; returns null
            // when anything above throws.
            fullString = new String(b, "UTF-8");
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {

            }
        }

        return fullString;
    }

    /**
     * Malformed JSON gives null instead of a JSONException.
     */
    public static JSONObject parseJson(String jsonString)
    {
        JSONObject jsonDict = null;

        try
        {
            jsonDict = new JSONObject(jsonString);
        }
        catch(JSONException e)
        {

        }

        return jsonDict;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, always 32 characters. Null input, or a failure
     * printed by printStackTrace, returns null.
     */
    public static String digest(String input)
    {
        String result = null;
        if (input != null)
        {
            try
            {
                byte[] urlBytes = input.getBytes("UTF-8");
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] digestBytes = messageDigest.digest(urlBytes);
                StringBuffer sb = new StringBuffer();

                for (byte b : digestBytes)
                {
                    // Masking with 0xff keeps negative bytes to two digits: -1 gives "ff" and 10
                    // gives "0a".
                    sb.append(String.format("%02x", b & 0xff));
                }

                result = sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

}
