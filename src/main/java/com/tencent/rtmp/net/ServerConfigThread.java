/*
 * Fetches the server config once on a background thread, sending If-Modified-Since so that an
 * unchanged config comes back as 304 and the cached copy is reused. A 200 body is Base64-decoded,
 * RSA-decrypted and stored in ServerConfig's fields and preferences. In both cases the text then
 * goes through the blacklist, exposure and whitelist parsers, in that order.
 */
package com.tencent.rtmp.net;

import android.util.Base64;

import com.tencent.rtmp.TXLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class ServerConfigThread extends Thread
{
    final ServerConfig owner;
    ServerConfigThread(ServerConfig owner) { this.owner = owner; }

    public final void run()
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection)new URL("http://serverconfig.example/serverConfig").openConnection();
            // The conditional header is sent only when both a cached config and its timestamp
            // exist; otherwise a 304 would leave nothing to parse.
            if ((!owner.localConfig.isEmpty()) && (!owner.lastModified.isEmpty())) {
                connection.addRequestProperty("If-Modified-Since", owner.lastModified);
            }

            // Reading a header field sends the request, so every request property must be set
            // before this line.
            String lastModify = connection.getHeaderField("Last-Modified");
            int responseCode = connection.getResponseCode();

            String configText = "";

            if (responseCode == 200)
            {
                //response code 200 表示有修改，需要更新本地配置文件
                if ((lastModify != null) && (!lastModify.isEmpty())) {
                    owner.lastModified = lastModify;
                    owner.prefsEditor.putString("last_modify", owner.lastModified);
                }

                InputStream is = connection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                try {
                    for (String line = br.readLine(); line != null; line = br.readLine()) {
                        // Lines are joined without separators, which suits Base64 text split
                        // across lines.
                        configText = configText + line;
                    }
                } finally {
                    br.close();
                    connection.disconnect();
                }

                configText = new String(ServerConfig.RsaHelper.decrypt(Base64.decode(configText, Base64.NO_WRAP)), "UTF-8");

                owner.localConfig = configText;
                owner.prefsEditor.putString("local_config", owner.localConfig);
                owner.prefsEditor.commit();
            }
            else if (responseCode == 304) {
                //response code 304 表示本地配置文件是最新的，不需要修改
                configText = owner.localConfig;
            }

            // For any other status nothing is parsed, and the previously parsed values stay in
            // place.
            if (responseCode == 200 || responseCode == 304)
            {
                ServerConfig.parseHwBlackConfig(configText);
                owner.parseExposureConfig(configText);

                owner.parseHwWhiteConfig(configText);
            }
            TXLog.d("ServerConfig", "serverconfig is " + configText);
        }
        catch (Exception e)
        {
            TXLog.e("ServerConfig", "fetchconfig catch exception " + e);
            // Only a failure re-enables startFetch, by posting the reset to the main thread.
            if (owner.handler != null)
                owner.handler.post(new ServerConfigResetTask(owner));
        }
    }
}
