/*
 * Reads one trimmed value from a properties file bundled in the app's assets. It returns an empty
 * string when the context is null, the file cannot be opened or parsed, or the key is absent or
 * empty.
 */
package com.tencent.msdk.dns;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class DnsConfig {
    public static String configFileName = "dnsconfig.ini";

    /**
     * The whole file is reopened and parsed on every call, so a caller that reads several keys
     * pays one asset read per key.
     */
    public static String readConfig(final Context context, final String configFileName, final String key) {
        if (context == null) {
            return "";
        }
        try {
            InputStream inputStream = context.getResources().getAssets().open(configFileName);
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
            String value = properties.getProperty(key, "");
            if (value == null || value.length() == 0) {
                HttpDnsLog.info("no key: " + key);
                value = "";
            } else {
                value = value.trim();
            }
            return value;
        } catch (IOException e) {
            e.printStackTrace();
            HttpDnsLog.warn("Please check your " + configFileName + " file under /assets/");
            return "";
        }
    }
}
