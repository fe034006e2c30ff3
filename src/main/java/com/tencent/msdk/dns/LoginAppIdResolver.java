/*
 * Finds the current login's open id and the app id of its platform by reflection on platform
 * classes, storing them in the static openId and appId fields that reportDnsEvent reads right
 * after calling fetchLoginIds. Any reflective failure, including the classes being absent at
 * runtime, is logged and ends the lookup early. Fields assigned before the failure keep their new
 * values, and the others keep their previous ones, which start as empty strings.
 */
package com.tencent.msdk.dns;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class LoginAppIdResolver {
    public static String openId = "";
    public static String appId = "";

    /**
     * Fetch current login information, e.g. appId and openId.
     */
    public static void fetchLoginIds() {
        try {
            Class myClass = Class.forName("com.tencent.msdk.api.WGPlatform");
            Class loginRet = Class.forName("com.tencent.msdk.api.LoginRet");
            Class weGame = Class.forName("com.tencent.msdk.WeGame");
            Object loginRetObj = loginRet.newInstance();
            Method method = myClass.getMethod("WGGetLoginRecord", loginRet);
            // WGGetLoginRecord is invoked statically with a fresh LoginRet, whose open_id is read
            // afterwards; the int it returns is the platform compared below.
            int platform = (Integer) method.invoke(null, loginRetObj);

            Field openIdField = loginRet.getField("open_id");
            // open_id is copied only when it is declared as a String; String.valueOf turns a null
            // value into the text "null".
            if (openIdField.getType().getName().equals(String.class.getName())) {
                openId = String.valueOf(openIdField.get(loginRetObj));
            }
            Field wxField = weGame.getField("WXPLATID");
            Field qqField = weGame.getField("QQPLATID");
            int wxPlatId = wxField.getInt(loginRetObj);
            int qqPlatId = qqField.getInt(loginRetObj);
            Method weGameMethod = weGame.getMethod("getInstance");
            Object weGameInstance = weGameMethod.invoke(null);
            // A platform matching neither id leaves appId at its previous value.
            if (platform == wxPlatId) {
                Field appIdField = weGame.getField("wx_appid");
                appId = (String) appIdField.get(weGameInstance);
            } else if (platform == qqPlatId) {
                Field appIdField = weGame.getField("qq_appid");
                appId = (String) appIdField.get(weGameInstance);
            }
        } catch (ClassNotFoundException e) {
            HttpDnsLog.error("ClassNotFoundException, msg:" + e.getMessage());
        } catch (InstantiationException e) {
            HttpDnsLog.error("InstantiationException, msg:" + e.getMessage());
        } catch (IllegalAccessException e) {
            HttpDnsLog.error("IllegalAccessException, msg:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            HttpDnsLog.error("NoSuchMethodException, msg:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            HttpDnsLog.error("IllegalArgumentException, msg:" + e.getMessage());
        } catch (InvocationTargetException e) {
            HttpDnsLog.error("InvocationTargetException, msg:" + e.getMessage());
        } catch (NoSuchFieldException e) {
            HttpDnsLog.error("NoSuchFieldException, msg:" + e.getMessage());
        }
    }
}
