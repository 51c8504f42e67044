/*
 * Wraps Android Settings reads and writes, a permission check and whole-file reading for
 * DeviceIdentity and StoredRecord. Each wrapper except getSecureAndroidId catches exceptions,
 * passes them to logError, and returns null or false, so callers treat a failure the same as an
 * absent value.
 */
package com.baidu.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;

final class StorageHelper {
    // Reverses the per-character XOR applied to embedded string constants.
    private static String decodeString(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char output;
            switch (i % 4) {
                case 0:
                    output = (char) (chars[i] ^ 0x57cba4ad);
                    break;
                case 1:
                    output = (char) (chars[i] ^ 0xeaa29e61);
                    break;
                case 2:
                    output = (char) (chars[i] ^ 0xea361309);
                    break;
                default:
                    output = (char) (chars[i] ^ 65535);
                    break;
            }
            builder.append(output);
        }
        return builder.toString();
    }

    StorageHelper() {
    }

    static String getSecureAndroidId(Context context) {
        // This can return null; generate then appends that as the text "null".
        return Settings.Secure.getString(context.getContentResolver(), decodeString("").intern());
    }

    static String getSystemSetting(Context context, String name) {
        try {
            // Reads can throw, for example a SecurityException; that is caught and reported as
            // null, the same as a missing setting.
            return Settings.System.getString(context.getContentResolver(), name);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    static String readFile(File file) {
        FileReader in = null;
        try {
            in = new FileReader(file);
            // The whole file is read in 8192-char chunks with the default charset. read returns -1
            // at end of file, so the c <= 0 test ends the loop.
            char[] buff = new char[8192];
            CharArrayWriter caw = new CharArrayWriter();
            while (true) {
                int c = in.read(buff);
                if (c <= 0) {
                    break;
                }
                caw.write(buff, 0, c);
            }
            String content = caw.toString();
            if (in == null) {
                return content;
            }
            try {
                in.close();
                return content;
            } catch (Exception e) {
                logError(e);
                return content;
            }
        } catch (Exception e2) {
            // A missing file makes the FileReader constructor throw, so this returns null.
            // StoredRecord.loadRecord relies on that because it never checks that the file exists.
            logError(e2);
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e3) {
                    logError(e3);
                }
            }
            return null;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e4) {
                    logError(e4);
                }
            }
            // Non-Exception throwables are rethrown after the reader is closed.
            throw th;
        }
    }

    static void logError(Throwable e) {
    }

    static boolean putSystemSetting(Context context, String name, String value) {
        try {
            // putString returns false when the value was not stored, and a thrown
            // SecurityException from missing permission is also turned into false.
            return Settings.System.putString(context.getContentResolver(), name, value);
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    static boolean canWriteSettings(Context context) {
        return checkPermission(context, decodeString("").intern());
    }

    static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // The permission is checked against this process's own pid and uid.
        if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
