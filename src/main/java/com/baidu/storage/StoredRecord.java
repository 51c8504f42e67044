/*
 * Reads a separate encrypted record file and turns it into an id and token that
 * DeviceIdentity.fromRecord can adopt. loadRecord reads the file, decrypt runs it through
 * ByteCodec and AesUtil using one derived string as both IV and key, and parseRecord walks the
 * JSON with a streaming JsonReader. The resulting apiLevel decides, through isSupported, whether
 * parseRecord keeps the stored token and which decoded default resolveToken assigns. deleteStorage
 * removes the file.
 */
package com.baidu.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import com.baidu.crypto.AesUtil;
import com.baidu.crypto.ByteCodec;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

final class StoredRecord {
    // Reverses the per-character XOR applied to embedded string constants.
    private static String decodeString(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char output;
            switch (i % 4) {
                case 0:
                    output = (char) (chars[i] ^ 0x57cba450);
                    break;
                case 1:
                    output = (char) (chars[i] ^ 0xeaa29abc);
                    break;
                case 2:
                    output = (char) (chars[i] ^ 0xea368692);
                    break;
                default:
                    output = (char) (chars[i] ^ 65535);
                    break;
            }
            builder.append(output);
        }
        return builder.toString();
    }

    /**
     * One string is built at class load from two decoded arrays; decrypt passes it as both IV and
     * key.
     */
    private static final String cipherKey = (new String(ByteCodec.decode(new byte[]{}))
            + new String(ByteCodec.decode(new byte[]{})));
    private String id;
    private int apiLevel = 0;
    private String token;
    private int version = 2;

    StoredRecord() {
    }

    /**
     * Returns false both when the file is absent and when deletion fails.
     */
    static boolean deleteStorage(Context context) {
        File file = getStorageFile(context);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    static StoredRecord loadRecord(Context context) {
        // There is no existence check here. A missing file gives null from readFile, then null
        // from decrypt, then null from parseRecord.
        return decryptAndParse(StorageHelper.readFile(getStorageFile(context)));
    }

    public static boolean isApiLevelSupported(int apiLevel) {
        // A value of 13 gives false and 14 gives true.
        return apiLevel >= 14;
    }

    static StoredRecord parseRecord(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String token = decodeString("").intern();
        String id = decodeString("").intern();
        // The starting value 2 marks the case where no apiLevel key was read.
        int apiLevel = 2;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(data));
            reader.beginObject();
            String idKey = decodeName(decodeString("").intern());
            String apiLevelKey = decodeName(decodeString("").intern());
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (idKey.equals(key)) {
                    id = reader.nextString();
                } else if (apiLevelKey.equals(key)) {
                    apiLevel = reader.nextInt();
                } else {
                    // Any key other than the id and level keys is read as the token, so a later
                    // unknown key overwrites an earlier one.
                    token = reader.nextString();
                }
            }
            reader.endObject();
            int notSupportApiLevel = 0;
            // Only when the level stayed 2 does the token length become the level. For example, a
            // 36-char token gives 36, which is at least 14, so the token is dropped below. Any
            // other level read from the JSON leaves 0, and the token is kept.
            if (apiLevel == 2 && !TextUtils.isEmpty(token)) {
                notSupportApiLevel = token.length();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    StorageHelper.logError(e);
                }
            }
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            StoredRecord obj = new StoredRecord();
            obj.setId(id);
            obj.setApiLevel(notSupportApiLevel);
            // The token is stored only for an unsupported level; otherwise getToken stays null
            // until resolveToken sets it.
            if (!obj.isSupported()) {
                obj.setToken(token);
            }
            return obj;
        } catch (IOException e2) {
            // Malformed JSON surfaces as an IOException and yields null.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e3) {
                    StorageHelper.logError(e3);
                }
            }
            return null;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e4) {
                    StorageHelper.logError(e4);
                }
            }
            throw th;
        }
    }

    private static File getStorageFile(Context context) {
        return new File(context.getFilesDir(), decodeString("").intern());
    }

    static StoredRecord decryptAndParse(String encrypted) {
        return parseRecord(decrypt(encrypted));
    }

    public static boolean isEmpty(String checkString) {
        return TextUtils.isEmpty(checkString);
    }

    private static String decrypt(String encrypted) {
        if (isEmpty(encrypted)) {
            return null;
        }
        try {
            return new String(AesUtil.decrypt(cipherKey, cipherKey, ByteCodec.decode(encrypted.getBytes())));
        } catch (Exception e) {
            StorageHelper.logError(e);
            // A decryption failure returns a decoded fallback, which parseRecord then parses if it
            // is non-empty.
            return decodeString("").intern();
        }
    }

    private static String decodeName(String encodedName) {
        return new String(ByteCodec.decode(encodedName.getBytes()));
    }

    public String getId() {
        return this.id;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns whether the token was replaced. A supported level gets one decoded token, an empty
     * token gets another, and otherwise the existing token is kept and the result is false.
     */
    boolean resolveToken() {
        String token;
        if (isSupported()) {
            token = decodeString("").intern();
        } else if (isTokenEmpty()) {
            token = decodeString("").intern();
        } else {
            return false;
        }
        this.token = token;
        return true;
    }

    public boolean isSupported() {
        return isApiLevelSupported(this.apiLevel);
    }

    public boolean isTokenEmpty() {
        return isEmpty(this.token);
    }
}
