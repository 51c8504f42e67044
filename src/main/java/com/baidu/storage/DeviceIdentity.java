/*
 * Builds, saves and restores a per-device identifier. generate hashes the secure Android ID,
 * joined on releases before M with a random UUID kept encrypted in a system setting, into an
 * uppercase hex deviceId. save turns the fields into JSON, encrypts it through AesUtil, encodes it
 * with ByteCodec and writes a private file, and load reverses that chain through decrypt and
 * parse. fromRecord adopts a StoredRecord's id and token. The file path uses the shared strings as
 * (cipherKey, cipherIv) and the settings path swaps them, so a value must be decrypted by the
 * matching method.
 */
package com.baidu.storage;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.crypto.AesUtil;
import com.baidu.crypto.ByteCodec;
import com.baidu.crypto.DigestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceIdentity {
    // Reverses the per-character XOR applied to embedded string constants.
    private static String decodeString(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char output;
            switch (i % 4) {
                case 0:
                    output = (char) (chars[i] ^ 0x57cba46f);
                    break;
                case 1:
                    output = (char) (chars[i] ^ 0xeaa29b1a);
                    break;
                case 2:
                    output = (char) (chars[i] ^ 0xea3682ec);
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
     * Both strings are built once at class load by joining ByteCodec-decoded byte arrays.
     */
    private static final String cipherKey = decodeAll(new byte[]{}, new byte[]{});
    private static final String cipherIv = decodeAll(new byte[]{}, new byte[]{});
    private String deviceId;
    /**
     * toJson writes this value, but parse never reads it back, so loaded instances keep the
     * default 3.
     */
    private int formatVersion = 3;
    private int sdkVersion;
    private String uuid;

    DeviceIdentity() {
    }

    /**
     * Only id and token are copied, so sdkVersion stays 0. A null record is rejected with an
     * IllegalArgumentException.
     */
    static DeviceIdentity fromRecord(StoredRecord record) {
        if (record == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        DeviceIdentity identity = new DeviceIdentity();
        identity.setDeviceId(record.getId());
        identity.setUuid(record.getToken());
        return identity;
    }

    private static String decodeAll(byte[]... values) {
        StringBuilder sb = new StringBuilder();
        for (byte[] value : values) {
            sb.append(new String(ByteCodec.decode(value)));
        }
        return sb.toString();
    }

    /**
     * An existing setting is never overwritten, so the first id stored wins. Writing also needs
     * the permission that canWriteSettings checks; without it the call does nothing.
     */
    private static void storeIdIfMissing(Context context, String id) {
        if (!TextUtils.isEmpty(StorageHelper.getSystemSetting(context, decodeString("").intern()))) {
            return;
        }
        if (StorageHelper.canWriteSettings(context)) {
            StorageHelper.putSystemSetting(context, decodeString("").intern(), encryptReversed(id));
        }
    }

    static DeviceIdentity create(Context context) {
        return generate(context);
    }

    private String toJson() {
        try {
            return new JSONObject()
                    .put(decodeName(decodeString("").intern()), this.deviceId)
                    .put(decodeName(decodeString("").intern()), this.uuid == null ? decodeString("").intern() : this.uuid)
                    .put(decodeName(decodeString("").intern()), this.formatVersion)
                    .put(decodeName(decodeString("").intern()), this.sdkVersion)
                    .toString();
        } catch (JSONException e) {
            // A null result makes encrypt return null, and saveToFile then fails on data.getBytes,
            // logs it and returns false.
            StorageHelper.logError(e);
            return null;
        }
    }

    static DeviceIdentity load(Context context) {
        File file = getStorageFile(context);
        if (!file.exists()) {
            return null;
        }
        return fromEncrypted(StorageHelper.readFile(file));
    }

    static DeviceIdentity parse(String jsonValue) {
        if (TextUtils.isEmpty(jsonValue)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonValue);
            // A missing token falls back to a decoded default and a missing level to 0. A missing
            // deviceId key makes getString throw, which also yields null.
            String token = obj.optString(decodeName(decodeString("").intern()), decodeString("").intern());
            String deviceId = obj.getString(decodeName(decodeString("").intern()));
            int apiLevel = obj.optInt(decodeName(decodeString("").intern()), 0);
            if (TextUtils.isEmpty(deviceId)) {
                return null;
            }
            DeviceIdentity value = new DeviceIdentity();
            value.setDeviceId(deviceId);
            value.setUuid(token);
            value.setSdkVersion(apiLevel);
            return value;
        } catch (JSONException e) {
            StorageHelper.logError(e);
            return null;
        }
    }

    static DeviceIdentity fromEncrypted(String encrypted) {
        return parse(decrypt(encrypted));
    }

    private boolean saveToFile(Context context) {
        FileOutputStream out = null;
        // A null or empty JSON string gives null here, and the write below then throws inside the
        // try, so the method returns false.
        String data = encrypt(toJson());
        try {
            out = context.openFileOutput(decodeString("").intern(), Context.MODE_PRIVATE);
            out.write(data.getBytes());
            out.flush();
            if (out == null) {
                return true;
            }
            try {
                out.close();
                return true;
            } catch (Exception e) {
                StorageHelper.logError(e);
                // Once the write and flush have succeeded, a failed close still counts as success.
                return true;
            }
        } catch (Exception e2) {
            StorageHelper.logError(e2);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e3) {
                    StorageHelper.logError(e3);
                }
            }
            return false;
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e4) {
                    StorageHelper.logError(e4);
                }
            }
            throw th;
        }
    }

    private static File getStorageFile(Context context) {
        // getFilesDir is the directory openFileOutput writes into, so load finds the file that
        // saveToFile writes when the decoded names match.
        return new File(context.getFilesDir(), decodeString("").intern());
    }

    static String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }
        try {
            return ByteCodec.encode(AesUtil.encrypt(cipherKey, cipherIv, plainText.getBytes()), decodeString("").intern());
        } catch (Exception e) {
            StorageHelper.logError(e);
            // On failure a decoded fallback is returned rather than null, so callers see null only
            // for empty input.
            return decodeString("").intern();
        }
    }

    private static DeviceIdentity generate(Context context) {
        DeviceIdentity identity = new DeviceIdentity();
        boolean isBeforeMarshmallow = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M;
        String secureAndroidId = StorageHelper.getSecureAndroidId(context);
        StringBuilder sb;
        if (isBeforeMarshmallow) {
            String storageID = readStoredId(context);
            if (TextUtils.isEmpty(storageID)) {
                // A new UUID is made only when none can be read back. If storing it fails, for
                // example without the settings permission, each call makes a fresh UUID and so a
                // different deviceId.
                storageID = UUID.randomUUID().toString();
                storeIdIfMissing(context, storageID);
            }
            sb = new StringBuilder();
            sb.append(secureAndroidId).append(storageID);
        } else {
            sb = new StringBuilder();
            // From M on, the stored UUID is not used, so the hash depends only on a decoded prefix
            // and the Android ID.
            sb.append(decodeString("").intern()).append(secureAndroidId);
        }
        // A null Android ID is appended as the text "null", so it still hashes to a fixed value.
        identity.setDeviceId(DigestUtil.digestHex(sb.toString().getBytes(), true));
        identity.setUuid(decodeString("").intern());
        // Recording SDK_INT here lets parse return the same level after a save and load round
        // trip.
        identity.setSdkVersion(android.os.Build.VERSION.SDK_INT);
        return identity;
    }

    static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            return new String(AesUtil.decrypt(cipherKey, cipherIv, ByteCodec.decode(encrypted.getBytes())));
        } catch (Exception e) {
            StorageHelper.logError(e);
            return decodeString("").intern();
        }
    }

    private static String readStoredId(Context context) {
        return decryptReversed(StorageHelper.getSystemSetting(context, decodeString("").intern()));
    }

    static String encryptReversed(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }
        try {
            // This uses the swapped order (cipherIv as IV argument, cipherKey as key), and it
            // pairs only with decryptReversed.
            return ByteCodec.encode(AesUtil.encrypt(cipherIv, cipherKey, plainText.getBytes()), decodeString("").intern());
        } catch (Exception e) {
            StorageHelper.logError(e);
            return decodeString("").intern();
        }
    }

    static String decryptReversed(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            return new String(AesUtil.decrypt(cipherIv, cipherKey, ByteCodec.decode(encrypted.getBytes())));
        } catch (Exception e) {
            StorageHelper.logError(e);
            return decodeString("").intern();
        }
    }

    static String decodeName(String encodedName) {
        return new String(ByteCodec.decode(encodedName.getBytes()));
    }

    public String getIdentity() {
        if (TextUtils.isEmpty(this.uuid)) {
            // This mutates the instance: an empty uuid is replaced with a decoded default before
            // joining.
            this.uuid = decodeString("").intern();
        }
        // String concatenation turns a null deviceId into the text "null" instead of failing.
        return this.deviceId + decodeString("").intern() + this.uuid;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    boolean save(Context context) {
        return saveToFile(context);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
