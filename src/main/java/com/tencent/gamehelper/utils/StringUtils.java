/*
 * Static string helpers: MD5 of text or a stream as lowercase hex, stream reading, URL and
 * query-string encoding, and lenient number parsing that gives 0 instead of throwing. It also
 * covers integer-text checks, time and count formatting, and colour parsing with a black fallback.
 * Both hashing methods end in toHexString, isInteger combines the sign-specific checks built on
 * matchesRegex, and buildQueryString reuses urlEncode. The only shared state is the Random behind
 * randomWeekDay.
 */
package com.tencent.gamehelper.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    public static final Random random = new Random();

    /**
     * Hashes the bytes of str in the platform default charset and returns null if MD5 is
     * unavailable; a null str throws.
     */
    public static String md5(String str) {
        String value = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            value = toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads to end of stream and decodes with the default charset. After an IOException the bytes
     * read so far are returned, and the stream is not closed here.
     */
    public static String readStreamToString(InputStream input) {
        if (input == null) {
            return null;
        }
        // Copy all the data available.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(output.toByteArray());
    }

    /**
     * Null is treated as empty and encodes to an empty string; the one-argument encode is a
     * fallback that uses the platform default encoding.
     */
    public static String urlEncode(String str) {
        String urlEncode;
        if (str == null) {
            str = "";
        }
        try {
            urlEncode = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            urlEncode = URLEncoder.encode(str);
        }
        return urlEncode;
    }

    /**
     * A missing key yields "" and a value such as 1.5 fails Long.valueOf; in either case, and for
     * a null json, the caught exception leaves 0.
     */
    public static long getJsonLong(JSONObject json, String key) {
        long value = 0;
        try {
            value = Long.valueOf(json.optString(key, ""));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Null, malformed or out-of-range text gives 0, so a stored 0 cannot be told apart from a
     * failed parse; parseInt below behaves the same way.
     */
    public static long parseLong(String str) {
        long value = 0;
        try {
            value = Long.valueOf(str);
        } catch (Exception e) {
        }
        return value;
    }

    public static int parseInt(String str) {
        int value = 0;
        try {
            value = Integer.valueOf(str);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Null or blank input is false before any regex runs. matches() needs the whole string to fit,
     * and the pattern is compiled on every call.
     */
    private static boolean matchesRegex(String regex, String str) {
        if (str == null || str.trim().equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(str).matches();
    }

    public static boolean isPositiveInt(String str) {
        // An optional leading plus is allowed but a leading zero is not: +12 and 7 pass, while 012
        // and 0 fail.
        return matchesRegex("^\\+{0,1}[1-9]\\d*", str);
    }

    public static boolean isNegativeInt(String str) {
        return matchesRegex("^-[1-9]\\d*", str);
    }

    public static boolean isInteger(String str) {
        return matchesRegex("[+-]{0,1}0", str) || isPositiveInt(str) || isNegativeInt(str);
    }

    /**
     * Needs a non-empty string. A leading 0 digit gives 0 without parsing, so 0123 gives 0. Any
     * other first character, a sign included, goes to parseLong, so -5 gives -5.
     */
    public static long toLongOrZero(String str) {
        char first = str.charAt(0);
        int firstDigit = Character.digit(first, 10);
        long result = 0;
        if (firstDigit != 0) {
            result = parseLong(str);
        }
        return result;
    }

    /**
     * Scales by powers of ten until the fractional remainder is under 0.000001. For 1.25, ratio 1
     * leaves 0.25 and ratio 10 leaves 0.5, so it returns {125, 100}, where num equals original /
     * ratio.
     */
    public static int[] splitDecimal(float num) {
        int ratio = 1;
        int original = (int) (num * ratio);
        while (num * ratio - original > 0.000001f) {
            ratio *= 10;
            original = (int) (num * ratio);
        }
        return new int[]{ original, ratio };
    }

    /**
     * Values up to 9 get one leading zero, so 5 gives 05; larger values are printed as they are.
     */
    public static String padTwoDigits(long digit) {
        String digitString = "";
        if (digit > 9) {
            digitString = "" + digit;
        } else {
            digitString = "0" + digit;
        }
        return digitString;
    }

    /**
     * Minutes do not wrap at the hour: 3725000 ms is 62 minutes 5 seconds, giving 62:05. Zero or
     * negative input gives 00:00.
     */
    public static String formatMinutes(long millis) {
        String result = "00:00";
        if (millis > 0) {
            long minutes = millis / 1000 / 60;
            long seconds = (millis / 1000) % 60;
            result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        return result;
    }

    /**
     * Feeds the stream into the digest in 1 KB blocks and closes a non-null stream in the finally
     * block; a read error returns null.
     */
    public static String md5OfStream(InputStream is) {
        String result = null;
        try {
            if (is != null) {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] b = new byte[1024];
                int len = is.read(b, 0, 1024);
                while (len != -1) {
                    messageDigest.update(b, 0, len);
                    len = is.read(b, 0, 1024);
                }
                byte[] digest = messageDigest.digest();
                result = toHexString(digest);
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes to 0 to 255, and values under 16 get a leading
            // zero, so each byte is two hex digits: 0x0A gives 0a.
            int value = b & 0xFF;
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    public static synchronized int randomWeekDay() {
        return random.nextInt(7) + 1;
    }

    /**
     * From 10000 up, shows tens of thousands with one decimal and the 万+ suffix. 12345 gives
     * 1.2万+, while 20000 formats as 2.0, loses the .0 and gives 2万+.
     */
    public static String formatCount(int count) {
        String countStr = "";
        if (count < 10000) {
            countStr = "" + count;
        } else {
            DecimalFormat df = new DecimalFormat("#.0");
            double wan = count * 1.00 / 10000;
            String wanStr = df.format(wan);
            if (wanStr.endsWith(".0")) {
                wanStr = wanStr.replace(".0", "");
            }
            countStr = wanStr + "万+";
        }

        return countStr;
    }

    public static double logBase(double src, double base) {
        return Math.log(src) / Math.log(base);
    }

    /**
     * The separator starts empty and becomes delim after the first item, so no delimiter leads or
     * trails: a and b joined by a comma give a,b.
     */
    public static String join(List<String> list, String delim) {
        StringBuilder sb = new StringBuilder();
        String separator = "";
        if (list == null || list.size() < 1) {
            return "";
        }
        for (String item : list) {
            sb.append(separator).append(item);
            separator = delim;
        }
        return sb.toString();
    }

    /**
     * Only non-empty, digits-only text is parsed, so a sign or a space gives 0; a digit string
     * beyond the long range throws NumberFormatException.
     */
    public static long parseDigitsLong(String number) {
        return !TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number) ? Long.valueOf(number) : 0;
    }

    /**
     * The decimal text is read as a number and rewritten in hex: 4294901760 becomes ffff0000,
     * parsed as #ffff0000. Non-digit input, or a hex form Color.parseColor rejects, leaves black.
     */
    public static int parseColorId(String textColor) {
        int color = Color.parseColor("#000000");
        try {
            if (!TextUtils.isEmpty(textColor) && TextUtils.isDigitsOnly(textColor)) {
                color = Color.parseColor("#" + Long.toHexString(parseLong(textColor)));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return color;
    }

    public static int getJsonInt(String json, String key) {
        int value = 0;
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 for a missing or non-numeric key; malformed JSON or an empty
                // argument also yields 0.
                value = jsonObject.optInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Every pair ends with &, the last one included: a=1 and b=null give a=1&b=&. Null values
     * become empty text, and pair order follows the map's iteration order.
     */
    public static String buildQueryString(Map<String, Object> parameters, boolean encoding) {
        if(parameters == null || parameters.size() == 0) return "";
        StringBuilder builder = new StringBuilder();

        for(Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String valueText = value == null ? "" : value.toString();
            if(encoding) {
                key = urlEncode(key);
                valueText = urlEncode(valueText);
            }
            builder.append(key).append("=").append(valueText).append("&");
        }
        return builder.toString();
    }

    /**
     * A colour written as "#RRGGBB" or "#AARRGGBB"; black when it cannot be read.
     */
    public static int parseColor(String colorHex) {
        try {
            return Color.parseColor(colorHex);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.BLACK;
        }
    }
}
