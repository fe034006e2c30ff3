/*
 * Parses decimal text to a long, returning the fallback instead of throwing for null or unparsable
 * text.
 */
package com.tencent.common.collection;

public class LongParser {

    public static long parseLong(String text)
    {
        // Long.MIN_VALUE is the fallback, so that value cannot be told apart from a parse failure.
        return parseLong(text, Long.MIN_VALUE);
    }

    public static long parseLong(String text, long def_val)
    {
        try
        {
            return Long.parseLong(text);
        }
        catch (Exception e)
        {
            return def_val;
        }
    }
}
