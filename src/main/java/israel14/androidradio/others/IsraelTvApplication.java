/*
 * Keeps a process-wide reference to the running application object and builds the OkHttp client
 * used for network calls. onCreate stores the instance that getInstance returns, so getInstance
 * yields null until the platform has run onCreate. getHttpClient builds a new client on every
 * call. Each client checks TLS against the platform trust store, logs full request and response
 * bodies and uses fixed connect, write and read timeouts.
 */
package israel14.androidradio.others;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import israel14.androidradio.tools.OkHttpEventListener;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class IsraelTvApplication extends MultiDexApplication {

    private static IsraelTvApplication mInstance;

    /**
     * Replaced on each getHttpClient call; nothing in this file reads it back.
     */
    private OkHttpClient httpClient;

    public static synchronized IsraelTvApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;


    }


    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * Each call creates a separate client with its own connection pool, so a caller that wants
     * connections reused should keep and share one returned instance.
     */
    public OkHttpClient getHttpClient() {
        // Platform default trust store, so server certificates are actually verified
        TrustManager[] trustManagers = null;
        SSLContext sslContext = null;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
            sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered during the handshake.
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d("OkHttp", message));
        // BODY level writes request and response lines, headers and complete bodies to the debug
        // log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient = new OkHttpClient().newBuilder()
                .eventListener(new OkHttpEventListener())
                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .build();
        return httpClient;
    }

}
