/*
 * Gets the device identity: a saved DeviceIdentity if there is one, else one migrated from a
 * StoredRecord, else a newly created one.
 */
package com.baidu.storage;

import android.content.Context;

public final class IdentityStore {
    public static String getIdentity(Context context) {
        DeviceIdentity identity = DeviceIdentity.load(context);
        if (identity == null) {
            StoredRecord record = StoredRecord.loadRecord(context);
            if (record != null) {
                record.resolveToken();
                identity = DeviceIdentity.fromRecord(record);
                // The old storage is removed only once the migrated identity saves, so a failed
                // save leaves it for a later attempt.
                if (identity.save(context)) {
                    StoredRecord.deleteStorage(context);
                }
            } else {
                identity = DeviceIdentity.create(context);
                identity.save(context);
            }
        }
        return identity.getIdentity();
    }
}
