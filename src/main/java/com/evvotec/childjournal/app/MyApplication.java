/*
 * Acts as the process-wide application object and hands out shared services that are each built on
 * first request and reused afterwards: an event bus, a Gson instance, a preferences wrapper over a
 * private SharedPreferences file, a user session built from those two, a Retrofit client and an
 * image loader. onCreate stores the instance in a static field that getPreferencesUtil reads, so
 * the preference and session getters rely on onCreate having run first. onCreate also registers a
 * connectivity broadcast receiver. Every Retrofit call passes through an interceptor that can
 * redirect it to a server named by a system property. Small in-memory values for the user type,
 * user id and chat screen state are kept here too.
 */
package com.evvotec.childjournal.app;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDexApplication;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvotec.childjournal.app.utilities.ConnectivityReceiver;
import com.evvotec.childjournal.app.utilities.MyReceiver;
import com.evvotec.childjournal.app.utilities.PreferencesUtil;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.evvotec.childjournal.model.sessions.impl.UserSessionImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate and returned by the static accessor; it is null until the framework has
     * created the application.
     */
    private static MyApplication myApplication;
    private Retrofit mRetrofitClient;
    private String mUserType;
    private HttpLoggingInterceptor mHttpLoggingInterceptor;
    private PreferencesUtil mPreferencesUtil;
    /**
     * Static so getBus works without an instance; the bus is created on the first getBus call and
     * shared after that.
     */
    private static Bus mBus;
    private UserSession mUserSession;
    private Gson mGson;
    private ImageLoader mImageLoader;
    private String mUserId;

    /**
     * Public and also wrapped by the accessors below; both paths read and write the same flag.
     */
    public boolean chatScreenOpen = false;

    public boolean isChatScreenOpen() {
        return chatScreenOpen;
    }

    public void setChatScreenOpen(boolean value) {
        this.chatScreenOpen = value;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public static Bus getBus() {
        if (mBus == null) {
            mBus = new Bus();
        }
        return mBus;
    }

    public Context getContext() {
        return this;
    }

    public UserSession getUserSession() {
        if (mUserSession == null) {
            // The first call also builds the preferences wrapper and Gson through their getters,
            // so the session shares those same instances.
            mUserSession = new UserSessionImpl(getPreferencesUtil(), getGsonBuilder());
        }
        return mUserSession;
    }

    public Gson getGsonBuilder() {
        if (mGson == null) {
            // UPPER_CAMEL_CASE maps a field such as userName to the JSON key UserName,
            // setVersion(1.0) drops fields marked @Since with a higher version, and setLenient
            // accepts loosely formed JSON.
            mGson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .setPrettyPrinting()
                    .setVersion(1.0)
                    .setLenient()
                    .create();
        }
        return mGson;
    }

    public PreferencesUtil getPreferencesUtil() {
        if (mPreferencesUtil == null) {
            // Needs onCreate to have stored the instance first; the data lives in a private
            // preferences file named preference.
            mPreferencesUtil = new PreferencesUtil(getMyApplicationInstance().getSharedPreferences("preference", MODE_PRIVATE));
        }
        return mPreferencesUtil;
    }

    /**
     * The Gson argument is used only on the first call; later calls return the cached client
     * whatever Gson is passed.
     */
    public Retrofit getRetrofitClient(Gson mGson) {
        if (mRetrofitClient == null) {
            mHttpLoggingInterceptor = new HttpLoggingInterceptor();
            mHttpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Connect, read and write timeouts are each three minutes, so a stalled call can wait
            // that long before failing.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // When the server setting is given, every request goes to that
                            // scheme, host and port with its path kept; only the leading "//" of
                            // the absolute endpoints becomes "/", as a request line cannot start
                            // with "//".
                            Request request = chain.request();
                            String server = System.getProperty("childjournal.server");
                            // HttpUrl.parse yields null for a value it cannot parse, so such a
                            // setting leaves the request untouched, as does an absent property.
                            HttpUrl target = server == null ? null : HttpUrl.parse(server);
                            if (target != null) {
                                // Query and fragment carry over from the original URL; port()
                                // falls back to the scheme default, so a setting with scheme http
                                // and no port sends to port 80.
                                HttpUrl url = request.url().newBuilder().scheme(target.scheme())
                                        .host(target.host()).port(target.port())
                                        .encodedPath(request.url().encodedPath().replaceFirst("^/+", "/"))
                                        .build();
                                request = request.newBuilder().url(url).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // Relative endpoint paths resolve against this base URL, and request and response
            // bodies go through the supplied Gson.
            mRetrofitClient = new Retrofit.Builder()
                    .baseUrl("https://login.service.example/webservice/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(mGson))
                    .build();
        }
        return mRetrofitClient;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            // Initialises the library's global singleton before its first use; later calls skip
            // this block and reuse the cached reference.
            ImageLoader.getInstance().init(config);
            mImageLoader = ImageLoader.getInstance();
        }
        return mImageLoader;
    }

    public static synchronized MyApplication getMyApplicationInstance() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the receiver is registered, so the static accessor and the preferences
        // getter can find this instance.
        myApplication = this;
        // Registered on the application itself, so connectivity broadcasts reach it regardless of
        // which screen is open.
        registerReceiver(new MyReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the id passed to setUserId; it is held only in this field and is null until set.
     */
    public String getUserId_2() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * True only when second is strictly larger: (5, 6) gives true, while (5, 5) and (6, 5) give
     * false.
     */
    public boolean checkNumbers(long first, long second) {
        return second > first;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The target is a static field, so one listener serves the whole process and each call
        // replaces the previous one.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

}
