/*
 * Ten one-line helpers, one for each resource type, send their type string into a single lookup.
 * That lookup caches the app package name after its first use and throws instead of returning an
 * ID of 0.
 */
package com.raltara.ui;

import android.content.res.Resources;
import android.text.TextUtils;

import pelmelix.commonWifi.PELMELIXContext;

import pelmelix.wifi.impl.WifiLog;

/**
 * Resolves resource IDs by type and name at run time, against the package of the application
 * context held by PELMELIXContext.
 */
public class ResManager 
{

    /**
     * An empty string means the package name has not been read yet. The first lookup fills it in
     * and later lookups reuse it.
     */
    private static String appPackageName = ""; 
	public static int layout(String name)
	{
		return getResourceId("layout",name); 
	}
	
	public static int id(String name)
	{
		return getResourceId("id",name); 
	}
	
	public static int drawable(String name)
	{
		return getResourceId("drawable",name); 
	}
	
	public static int style(String name)
	{
		return getResourceId("style",name); 
	}
	
	public static int string(String name)
	{
		return getResourceId("string",name); 
	}
	
	public static int color(String name)
	{
		return getResourceId("color",name); 
	}
	
	public static int dimen(String name)
	{
		return getResourceId("dimen",name); 
	}
	
	public static int raw(String name)
	{
		return getResourceId("raw",name); 
	}
	
	public static int anim(String name)
	{
		return getResourceId("anim",name); 
	}
	
	public static int styleable(String name)
	{
		return getResourceId("styleable",name); 
	}

	private static int getResourceId(String type,String name)
	{
        int id = 0;
        Resources resources = PELMELIXContext.getApplicaionContext().getResources();
        if (TextUtils.isEmpty(appPackageName)) {
            appPackageName = PELMELIXContext.getApplicaionContext().getPackageName();
        }
        
        id = resources.getIdentifier(name, type, appPackageName);
        
        // getIdentifier returns 0 when no resource matches. For example, layout("missing") throws
        // here with the package, type and name in the message, instead of handing 0 to
        // setContentView.
        if (id <= 0) {
            throw new RuntimeException("获取资源ID失败:(packageName=" + appPackageName + " type=" + type + " name=" + name);
        }
		WifiLog.logDebug("ResManager", "getResourceId="+id+"type="+type+" name="+name);

        return id;	
	}
}
