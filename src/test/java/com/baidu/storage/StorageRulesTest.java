/*
 * Tests StoredRecord token resolution, StorageHelper file reading and DeviceIdentity JSON parsing,
 * using a temporary folder that JUnit removes after each test.
 */
package com.baidu.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resolveTokenReplacesTokenOnlyWhenSupportedOrMissing() {
        StoredRecord supported = new StoredRecord();
        supported.setApiLevel(14);
        supported.setToken("old");
        // At API level 14, resolveToken reports true even when a token is already set.
        assertTrue(supported.resolveToken());

        StoredRecord kept = new StoredRecord();
        kept.setApiLevel(13);
        kept.setToken("old");
        // Below level 14 an existing token is kept and false is returned.
        assertFalse(kept.resolveToken());
        assertEquals("old", kept.getToken());

        StoredRecord missing = new StoredRecord();
        missing.setApiLevel(13);
        // With no token, true is returned even at level 13.
        assertTrue(missing.resolveToken());
    }

    @Test
    public void readFileGivesContentOrNullWhenMissing() throws Exception {
        File file = folder.newFile("record");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("stored text");
        }
        assertEquals("stored text", StorageHelper.readFile(file));
        // A file that was never created yields null rather than an exception.
        assertNull(StorageHelper.readFile(new File(folder.getRoot(), "absent")));
    }

    @Test
    public void parseGivesNullForEmptyOrMalformedJson() {
        // Both empty input and broken JSON give null instead of throwing.
        assertNull(DeviceIdentity.parse(""));
        assertNull(DeviceIdentity.parse("{not json"));
    }
}
