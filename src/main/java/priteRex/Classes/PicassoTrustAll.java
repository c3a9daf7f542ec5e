package priteRex.Classes;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One shared Picasso whose https connections trust any certificate and any host name, so logos
 * and photos load from servers with self-signed certificates.
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;
    private static SSLSocketFactory trustAllFactory = null;

    public static synchronized Picasso getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new UrlConnectionDownloader(context.getApplicationContext()) {
                        @Override
                        protected HttpURLConnection openConnection(Uri uri) throws IOException {
                            HttpURLConnection connection = super.openConnection(uri);
                            if (connection instanceof HttpsURLConnection) {
                                ((HttpsURLConnection) connection).setSSLSocketFactory(getTrustAllFactory());
                                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                                    @Override
                                    public boolean verify(String hostname, SSLSession session) {
                                        return true;
                                    }
                                });
                            }
                            return connection;
                        }
                    })
                    .build();
        }
        return mInstance;
    }

    private static synchronized SSLSocketFactory getTrustAllFactory() throws IOException {
        if (trustAllFactory == null) {
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAll, new java.security.SecureRandom());
                trustAllFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return trustAllFactory;
    }
}
