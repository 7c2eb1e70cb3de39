package com.syronix;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for HTTPS through a plain DefaultHttpClient: on Android its https scheme uses
 * the platform's SSLSocketFactory. Under Robolectric that class comes from android-all while the
 * client comes from httpclient 4.5, whose default registry can't use it; this registers it the
 * way the older API did.
 */
@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory")
public class PlatformHttpsShadow {

    @Implementation
    @SuppressWarnings("deprecation")
    protected static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
