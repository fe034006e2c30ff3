/*
 * Small GLES 2.0 helpers: compile a shader from source, returning 0 after deleting it when
 * creation or compilation fails, and check glGetError, logging and throwing when an error is
 * pending.
 */
package com.tencent.qqlive.mediaplayer.vr.tools;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.Logger;

public class GlUtil 
{


	
	public static int compileShader(int shaderType, String source)
	{
		int shader = GLES20.glCreateShader(shaderType);
		if(shader!=0)
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled=new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0 );
			// A failed compile is reported only through the return value of 0, so callers must
			// test for it.
			if (compiled[0]==0)
			{
				Logger.log("VRShareUtil.java",0,10,"MediaPlayerMgr", "Could not compile shader "+shaderType+":");
				Logger.log("VRShareUtil.java",0,10,"MediaPlayerMgr", "Could not compile shader "+shaderType+":");
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * Checks to see if a GLES error has been raised.
	 */
	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		// glGetError returns and clears a single pending error per call, so only one error is
		// reported here.
		if (error != GLES20.GL_NO_ERROR) {
			Logger.logWithSubTag("VRShareUtil.java",0,40,"MediaPlayerMgr", "ES20_ERROR", (op + ": glError " + error));
			throw new RuntimeException(op + ": glError " + error);
		}
	}
	
}
