/*
 * Helpers for loading a plugin APK. extractLibs scans the archive twice: the first pass picks one
 * ABI folder of native libraries, and the second copies only the .so entries under that folder,
 * flattened, into a destination folder. getLibPath and getOptimizedDexPath turn a prefix into
 * private app folders for those libraries and for optimized dex output. invokeMethod calls a
 * method by name through reflection, trying public methods before declared ones and using
 * findMethod to match argument types loosely. getExceptionInfo renders the innermost cause of an
 * exception as text.
 */
package com.cyvadex.supportjar.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class APPluginUtils
{
    /**
     * These are compared against Build.CPU_ABI and entry folder names when extractLibs picks which
     * library folder to extract.
     */
    public static final String CPU_X86 = "x86";
    public static final String CPU_MIPS = "mips";
    public static final String CPU_ARMEABI = "armeabi";

    //将pluginapk的libs目录下的so库等拷贝到指定的lib目录中
    public static int extractLibs(String apkPath, String dstLibPath)
    {
        // Returns -1 if the archive cannot be opened or read or a copy fails, and 0 otherwise. The
        // first pass picks the source folder: a folder named exactly Build.CPU_ABI wins and ends
        // the scan; otherwise the first armeabi or armeabi-v7a folder met is kept; with neither,
        // dirToExtract stays null. For example, entries lib/armeabi/a.so then lib/arm64-v8a/a.so
        // on an arm64-v8a device first keep armeabi, then switch to arm64-v8a and stop.
        final String TAG = "APPluginUtils";
        // resolve destination lib path.  data/data/包名/lib
        if (!dstLibPath.endsWith(File.separator))
        {
            dstLibPath += File.separator;
        }

        ZipFile zipFile = null;
        Enumeration zipFileEntries;
        String dirToExtract = null;
        String dirLibratyPath = null;
        boolean openFailed = false;
        try
        {
            // open zip file........
            zipFile = new ZipFile(apkPath);
            zipFileEntries = zipFile.entries();
            while (zipFileEntries.hasMoreElements())
            {
                final ZipEntry zipEntry = (ZipEntry) zipFileEntries.nextElement();
                final String soLibFilePath = zipEntry.getName();

                if (allowedCopySo(soLibFilePath) == false)
                {
                    continue;
                }

                // Only the immediate parent folder name counts, so lib/armeabi-v7a/libx.so gives
                // armeabi-v7a.
                dirLibratyPath = new File(dstLibPath + soLibFilePath).getParentFile().getName();
                boolean isX86 = false;
                if (dirLibratyPath.equals(Build.CPU_ABI))
                {
                    dirToExtract = Build.CPU_ABI;
                    break;
                }

                if ((isX86 == false)
                        && ((dirLibratyPath.equals(CPU_ARMEABI)) || (dirLibratyPath
                        .equals("armeabi-v7a"))))
                {
                    // Keeps the first ARM folder seen, so a later armeabi-v7a does not replace an
                    // earlier armeabi; an exact ABI match further on still replaces it.
                    if (dirToExtract == null)
                    {
                        dirToExtract = dirLibratyPath;
                    }
                    continue;
                }

                if ((Build.CPU_ABI.equals(CPU_X86))
                        && (isX86 == false)
                        && ((dirLibratyPath.equals(CPU_ARMEABI)) || (dirLibratyPath
                        .equals("armeabi-v7a"))))
                {
                    dirToExtract = dirLibratyPath;
                    break;
                }

                if ((Build.CPU_ABI.equals(CPU_MIPS))
                        && (isX86 == false)
                        && ((dirLibratyPath.equals(CPU_ARMEABI)) || (dirLibratyPath
                        .equals("armeabi-v7a"))))
                {
                    dirToExtract = dirLibratyPath;
                    break;
                }

                if (isX86 != false)
                {
                    dirToExtract = null;
                    break;
                }
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            getExceptionInfo(e);
            // Records the failure so the method returns -1 after the finally block has closed the
            // archive, without starting the copy pass.
            openFailed = true;
        }
        finally
        {
            try
            {
                if (zipFile != null)
                    zipFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        X5Log.i(TAG, "extractLibs end to dirToExtract:" + dirToExtract);

        if (openFailed)
        {
            return -1;
        }

        // end of iterate lib files........
        // start of create dst lib dir........

        try
        {
            // The archive is opened again for the copy pass because the first handle was closed in
            // the finally block above.
            zipFile = new ZipFile(apkPath);
            byte[] buffer = new byte[4096];
            ZipEntry zipEntry = null;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                zipEntry = entries.nextElement();
                String soLibFilePath = zipEntry.getName();
                if (!allowedCopySo(soLibFilePath))
                {
                    continue;
                }

                File soLibFile = new File(dstLibPath + soLibFilePath);
                X5Log.i(TAG, "find soLibFilePath:" + soLibFilePath);

                // Cuts the entry down to its bare file name, so every copied library lands
                // directly in dstLibPath whatever its folder depth.
                int last_index_seper = soLibFile.toString().lastIndexOf(File.separator);
                if (last_index_seper != -1)
                {
                    soLibFilePath = soLibFile.toString().substring(last_index_seper + 1);
                    X5Log.i(TAG, "cut soLib:" + soLibFilePath);
                }


                File destFile = new File(dstLibPath + soLibFilePath);

                boolean canWriteFile = false;
                // Walks up from the would-be path through every ancestor, the destination's own
                // folders included, looking for one named dirToExtract. When dirToExtract is null
                // no name matches, nothing is copied and the method still returns 0.
                File cursor = soLibFile;
                while (cursor != null)
                {
                    X5Log.i(TAG, "soLibFile:" + cursor);
                    if (cursor.getName().equals(dirToExtract))
                    {
                        canWriteFile = true;
                        break;
                    }
                    cursor = cursor.getParentFile();

                }
                if (canWriteFile)
                {
                    // Creates dstLibPath itself if it is missing, since destFile sits directly in
                    // it.
                    destFile.getParentFile().mkdirs();
                    X5Log.i(TAG, "localZipEntry:" + zipEntry + "      localFile:" + destFile
                            + "   localFile.parent:" + destFile.getParent());
                    int j;
                    InputStream in = null;
                    FileOutputStream out = null;
                    try
                    {
                        in = zipFile.getInputStream(zipEntry);
                        out = new FileOutputStream(destFile);
                        while ((j = in.read(buffer)) > 0)
                        {
                            out.write(buffer, 0, j);
                        }
                    }
                    catch (IOException e)
                    {
                        X5Log.i(TAG, "IOException:" + e);
                        e.printStackTrace();
                        getExceptionInfo(e);
                        // A failed copy aborts the whole extraction; the inner finally closes the
                        // streams and the outer finally closes the archive before -1 reaches the
                        // caller.
                        return -1;
                    }
                    finally
                    {
                        try
                        {
                            if (in != null)
                            {
                                in.close();
                            }
                            if (out != null)
                            {
                                out.close();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }//end while.................
        }
        catch (IOException e)
        {
            e.printStackTrace();
            getExceptionInfo(e);
            return -1;
        }
        finally
        {
            try
            {
                if (zipFile != null)
                    zipFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }


        return 0;
    }

    /**
     * Follows getCause down to the innermost throwable and returns its printed stack trace, so the
     * outer wrapping exceptions are left out of the text.
     */
    public static String getExceptionInfo(final Throwable throwable)
    {
        Throwable cause = null;
        for (cause = throwable; cause.getCause() != null; cause = cause.getCause())
        {
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        cause.printStackTrace(printWriter);

        return stringWriter.getBuffer().toString();
    }

    /**
     * Context.getDir creates the private folder if needed and Android prefixes its name with app_,
     * so packageName x gives a folder ending in app_xlib. DexPluginPackage.initX5 passes this
     * canonical path to DexClassLoader as the native library path.
     */
    public static String getLibPath(final Context context, String packageName)
            throws IOException
    {
        File libDir = context.getDir(packageName + "lib", Context.MODE_PRIVATE);
        return libDir.getCanonicalPath();
    }

    /**
     * Uses the same scheme as getLibPath with the suffix SoDex; the folder serves as
     * DexClassLoader's optimized dex output directory.
     */
    public static String getOptimizedDexPath(final Context context, final String pkg_distribute)
            throws IOException
    {
        File dexDir = context.getDir(pkg_distribute + "SoDex", Context.MODE_PRIVATE);
        return dexDir.getCanonicalPath();
    }

    /**
     * Accepts an entry only if it ends in .so, has no "assets" anywhere in its path, and contains
     * "lib" anywhere, file name included. So lib/x86/libx.so and foo/libbar.so pass, while
     * assets/lib/a.so and res/raw/a.so fail.
     */
    private static boolean allowedCopySo(String path)
    {
        boolean matches = path.endsWith(".so");
        if (!matches)
        {
            return false;
        }
        matches = path.contains("assets");
        if (matches)
        {
            return false;
        }

        matches = path.contains("libs") || path.contains("lib");
        if (matches)
        {
            return true;
        }

        return false;
    }

    /**
     * 反射调用对象方法
     */
    public static boolean invokeMethod(Object target, String methodName, Object... args)
    {
        // Returns true once the method has run, discarding its result. Returns false on a null
        // target or name, or when lookup or invocation throws a checked reflection exception. An
        // exception thrown by the invoked method itself arrives wrapped as
        // InvocationTargetException and also yields false.
        if (target == null || methodName == null || methodName == "")
        {
            return false;
        }

        // 参数类型数组
        Class[] paramTypes = null;

        if (args != null)
        {
            // Parameter types come from the runtime classes of the arguments, so each argument
            // must be non-null. An Integer argument gives Integer.class, which getMethod will not
            // match to an int parameter but findMethod will.
            paramTypes = new Class[args.length];
            for (int i = 0; i < paramTypes.length; i++)
            {
                paramTypes[i] = args[i].getClass();
            }
        }

        try
        {
            Method method = null;
            boolean accessLimited = false;

            // 先查找public方法
            Class<?> targetClass = target.getClass();
            try
            {
                // getMethod searches public methods, inherited ones included, and needs an exact
                // type match; when args is null, a null paramTypes is treated as no parameters.
                method = targetClass.getMethod(methodName, paramTypes);
            }
            catch (NoSuchMethodException e)
            {
                method = findMethod(targetClass.getMethods(), methodName, paramTypes);
            }

            if (method == null)
            {
                // 如果没有public方法，在查找private方法
                method = findMethod(targetClass.getDeclaredMethods(), methodName, paramTypes);
                if (method == null)
                {
                    // This exact lookup throws NoSuchMethodException when nothing fits, and the
                    // catch below turns that into false.
                    method = targetClass.getDeclaredMethod(methodName, paramTypes);
                }
                // A method found in the declared set may be private, so access checks are lifted
                // for the call and restored after it.
                accessLimited = true;
            }

            if (method != null)
            {
                if (accessLimited)
                {
                    method.setAccessible(true);
                }

                method.invoke(target, args);

                if (accessLimited)
                {
                    method.setAccessible(false);
                }
            }
        }
        catch (InvocationTargetException e)
        {
            X5Log.e("APPluginUtils", "InvocationTargetException:" + e);
            e.printStackTrace();
            return false;
        }
        catch (IllegalAccessException e)
        {
            X5Log.e("APPluginUtils", "IllegalAccessException:" + e);
            e.printStackTrace();
            return false;
        }
        catch (NoSuchMethodException e)
        {
            X5Log.e("APPluginUtils", "NoSuchMthodException:" + e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the first method in array order whose name and parameter count match and whose every
     * parameter type accepts the matching argument class, or null if none does. For a primitive
     * parameter, the wrapper class comes from boxing the default element of a one-slot array: int
     * gives Integer 0 and so Integer.class, and an Integer argument then matches. isAssignableFrom
     * also lets a subclass argument match a superclass parameter.
     */
    private static Method findMethod(Method[] methods, String methodName, Class[] paramTypes)
    {
        int count = (paramTypes == null) ? 0 : paramTypes.length;
        for (Method candidate : methods)
        {
            Class<?>[] types = candidate.getParameterTypes();
            if (!candidate.getName().equals(methodName) || types.length != count)
            {
                continue;
            }
            boolean matched = true;
            for (int i = 0; i < count && matched; i++)
            {
                Class<?> type = types[i].isPrimitive()
                        ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
                matched = type.isAssignableFrom(paramTypes[i]);
            }
            if (matched)
            {
                return candidate;
            }
        }
        return null;
    }

}
