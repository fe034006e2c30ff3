/*
 * Loads the gsdk native library. It prefers a copy of libgsdk.so found on external storage and
 * falls back to the system library path. The external file is first copied into the app's private
 * app_mna_load directory and loaded from there by absolute path. copyFile does the byte copy and
 * reports success as a boolean.
 */
package com.tencent.gsdk;

import android.content.Context;
import android.os.Environment;

import com.tencent.gsdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoLoader
{
  static public boolean copyFile(final Context ctx, final String oldPath, final String newPath) {
    // Becomes true only when the whole source has been read and written without an IOException.
    boolean bRet = false;
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
    try
    {
      int byteread = 0;
      fosfrom = new FileInputStream(oldPath);
      File newfile = new File(newPath);
      // createNewFile leaves an existing file alone, and the output stream opened next truncates
      // it anyway.
      newfile.createNewFile();
      fosto = new FileOutputStream(newfile);
      byte bt[] = new byte[1024];
      // Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the loop.
      while ((byteread = fosfrom.read(bt)) > 0)
      {
        fosto.write(bt, 0, byteread);
      }
      bRet = true;
    }
    catch (IOException e)
    {
      Logger.e("[copyFileFromSDCARD] IOException " + e.toString());
    }
    finally{
    	// Close errors are logged but do not change the result already set.
    	try {
        if ( fosto != null ) { fosto.close(); }
        if ( fosfrom != null ) { fosfrom.close(); }
  		  }catch(IOException e)
    		{
      		Logger.e("[copyFileFromSDCARD2] IOException " + e.toString());
        }
    }
    return bRet;
  }

	static public void loadLibrary(final Context ctx) {
		String libPath = Environment.getExternalStorageDirectory().toString() + "/mna/tencentsgame/libgsdk.so";
		File libFile = new File(libPath);
	  	// Only a readable regular file starts the copy path. Otherwise the packaged library is
	  	// loaded by name.
	  	if (libFile.exists() && libFile.isFile() && libFile.canRead()) {
      String soDirStr = ctx.getFilesDir().getParent() + "/app_mna_load/";
			File soPath = new File(soDirStr);
			if ( !soPath.exists() ) {
        		soPath.mkdirs();
      }
    		File libFileCur = new File(soPath, "libgsdk.so");
    		// Deletes an older copy so the copy below starts fresh.
    		if ( libFileCur.exists() ) {
      		libFileCur.delete();
    		}
      // Loads from the copy only if the copy succeeded and the result is a readable regular file.
      // Any other outcome falls back to loading by name.
      if(copyFile(ctx, libPath, libFileCur.toString()) && libFileCur.exists() && libFileCur.isFile() && libFileCur.canRead()) {
		 		System.load(libFileCur.getAbsolutePath());
		 		Logger.d("can loaddata library" );
			} else {
		  	Logger.d("fail loaddata2 library" );
		 		System.loadLibrary( "gsdk" );
			}
	  } else {
			Logger.d("fail loaddata1 library" );
	  	// System.loadLibrary maps gsdk to libgsdk.so on the app's library path. A resulting
	  	// UnsatisfiedLinkError propagates to GSDKPlatform.GSDKInit.
	  	System.loadLibrary( "gsdk" );
    }
  }
}
