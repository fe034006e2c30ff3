package com.tencent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers of the SDK.
 */
public class IMFunc {
    public static String getExceptionInfo(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
