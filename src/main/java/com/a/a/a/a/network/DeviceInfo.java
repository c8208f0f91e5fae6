/*
 * Builds text descriptions of the device and OS version, computes a retry delay from an attempt
 * count, and renders an exception's stack trace as a string for logging. Every method is static
 * and independent of the others, and the device and version methods read only android.os.Build
 * fields.
 */
package com.a.a.a.a.network;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class DeviceInfo
{
    /**
     * Uppercases only the first character. Null or empty input gives an empty string. Example: abc
     * becomes Abc, while Abc is returned unchanged.
     */
    private static String capitalize(String paramString)
    {
        if ((paramString == null) || (paramString.length() == 0))
            return "";
        char firstChar = paramString.charAt(0);
        if (!Character.isUpperCase(firstChar))
            paramString = Character.toUpperCase(firstChar) + paramString.substring(1);
        return paramString;
    }

    /**
     * When the model already starts with the manufacturer, only the model is used, so the maker is
     * not repeated. Example: manufacturer abc with model abc X1 gives Abc X1, and with model X1 it
     * also gives Abc X1. The prefix test is case-sensitive.
     */
    public static String getDeviceName()
    {
        String str1 = Build.MANUFACTURER;
        String str2 = Build.MODEL;
        if (str2.startsWith(str1))
            return capitalize(str2);
        return String.format("%s %s", capitalize(str1), str2);
    }

    /**
     * Maps the SDK level to a release number and code name, formatted as Android[version:name],
     * for example Android[4.4:Kitkat]. Levels not listed fall to the default, which shows the raw
     * level, so level 21 gives Android[21:Other].
     */
    public static String getAndroidVersion()
    {
        int sdkInt = Build.VERSION.SDK_INT;
        String osVersion;
        String codeName;
        switch (sdkInt)
        {
            case Build.VERSION_CODES.BASE:
                osVersion = "1.0";
                codeName = "Base";
                break;
            case Build.VERSION_CODES.BASE_1_1:
                osVersion = "1.1";
                codeName = "Base";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                osVersion = "1.5";
                codeName = "Cupcake";
                break;
            case Build.VERSION_CODES.DONUT:
                osVersion = "1.6";
                codeName = "Donut";
                break;
            case Build.VERSION_CODES.ECLAIR:
                osVersion = "2.0";
                codeName = "Eclair";
                break;
            case Build.VERSION_CODES.ECLAIR_0_1:
                osVersion = "2.0.1";
                codeName = "Eclair";
                break;
            case Build.VERSION_CODES.ECLAIR_MR1:
                osVersion = "2.1";
                codeName = "Eclair";
                break;
            case Build.VERSION_CODES.FROYO:
                osVersion = "2.2";
                codeName = "Froyo";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                osVersion = "2.3";
                codeName = "Gingerbread";
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                osVersion = "2.3.3";
                codeName = "Gingerbread";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                osVersion = "3.0";
                codeName = "Honeycomb";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                osVersion = "3.1";
                codeName = "Honeycomb";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                osVersion = "3.2";
                codeName = "Honeycomb";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                osVersion = "4.0";
                codeName = "IceCreamSandwich";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                osVersion = "4.0.3";
                codeName = "IceCreamSandwich";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                osVersion = "4.1";
                codeName = "JellyBean";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                osVersion = "4.2";
                codeName = "JellyBean";
                break;
            case 18: // JELLY_BEAN_MR2
                osVersion = "4.3";
                codeName = "JellyBean";
                break;
            case Build.VERSION_CODES.KITKAT:
                osVersion = "4.4";
                codeName = "Kitkat";
                break;
            case 10000: // CUR_DEVELOPMENT
                osVersion = "-";
                codeName = "Development Build";
                break;
            default:
                osVersion = String.valueOf(sdkInt);
                codeName = "Other";
                break;
        }
        return String.format("Android[%s:%s]", osVersion, codeName);
    }

    public static long getBackoffMillis(int paramInt)
    {
        // Example: attempts 1, 2 and 3 give 1000, 4000 and 9000 ms. Attempt 4 squares to 16, which
        // is capped to 10, giving 10000 ms, as does any larger count. 0 gives 0.
        long l1 = (long) Math.pow(paramInt, 2.0);
        // squared attempt count, capped at 10 seconds
        long l2 = l1 <= 10L ? l1 : 10L;
        return l2 * 1000L;
    }

    /**
     * Prints the trace, including any causes that printStackTrace writes, into an in-memory writer
     * and returns the text.
     */
    public static String getStackTrace(Exception paramException)
    {
        StringWriter localStringWriter = new StringWriter();
        PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
        paramException.printStackTrace(localPrintWriter);
        return localStringWriter.toString();
    }
}
