/*
 * Checks that launching the app puts an open event with email and package into the server log.
 * Setup with a null or malformed email must send nothing and log why. BBMetadata must keep at most
 * 64 entries in insertion order, drop the oldest beyond that, ignore empty keys and null values,
 * and clear completely.
 */
package com.talralio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talralio.sdk.feedback.BBMetadata;

import io.valteto.valteto.Phone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 12: the open event sent at the app's start (and skipped without a valid email), and the
 * metadata store.
 */
@RunWith(RobolectricTestRunner.class)
public class TalraLioTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openEventAtStartAndSkippedWithoutValidEmail() {
        Phone phone = new Phone();
        phone.launch();
        String sent = "TALRALIO open-event email=feedback@valteto.example&package=io.valteto.valteto";
        // Waits up to ten seconds for the launch's open event, with the email and package, to
        // appear in the server log.
        phone.runUntil(() -> Phone.serverLog().contains(sent), Duration.ofSeconds(10));

        // Changes the manifest meta-data that TalraLio.setup reads, through Robolectric's mutable
        // package info.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        for (String email : new String[] {null, "feedback.valteto.example"}) {
            metaData.putString(TalraLio.EMAIL_META_DATA, email);
            // Cleared so that get(0) below is the first message logged by this setup call.
            ShadowLog.clear();
            // Splitting on the event name counts its occurrences; an equal count after setup means
            // no new open event was sent.
            int before = Phone.serverLog().split("open-event").length;
            TalraLio.setup(app);
            // One second of simulated time gives any send a chance to happen before the count is
            // compared.
            phone.runFor(Duration.ofSeconds(1));
            assertEquals(before, Phone.serverLog().split("open-event").length);
            assertEquals("Skipping triggering OpenAppEvent due to invalid email",
                    ShadowLog.getLogsForTag("TalraLio").get(0).msg);
        }
    }

    @Test
    public void metadataKeptInOrderUpTo64AndCleared() {
        // Entries stored by an earlier run of the app stay when this run sets its first key.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("talralio_metadata", "{\"tier\":\"gold\"}").commit();
        // The JSON entry stored earlier is read back and merged with the new key.
        BBMetadata.setMetadataObject(app, "seat", "4");
        assertEquals(Map.of("tier", "gold", "seat", "4"), BBMetadata.loadMap(app));
        BBMetadata.clearMetadata(app);

        // Neither the empty key nor the null value is stored, so the 64 keys below fill the map
        // exactly.
        BBMetadata.setMetadataObject(app, "", "ignored");
        BBMetadata.setMetadataObject(app, "plan", null);
        for (int i = 0; i < 64; i++) {
            BBMetadata.setMetadataObject(app, "key" + i, "value" + i);
        }
        LinkedHashMap<String, String> stored = BBMetadata.loadMap(app);
        assertEquals(64, stored.size());
        assertFalse(stored.containsKey("plan"));
        assertFalse(stored.containsKey(""));
        // Keys come back in insertion order.
        assertEquals(Arrays.asList("key0", "key1", "key2"), new ArrayList<>(stored.keySet()).subList(0, 3));
        assertEquals("value63", stored.get("key63"));

        // A 65th key drops the oldest one.
        BBMetadata.setMetadataObject(app, "last", "");
        stored = BBMetadata.loadMap(app);
        assertEquals(64, stored.size());
        // An empty string is kept as a value, unlike null.
        assertEquals("", stored.get("last"));
        assertFalse(stored.containsKey("key0"));
        assertTrue(stored.containsKey("key1"));

        BBMetadata.clearMetadata(app);
        assertTrue(BBMetadata.loadMap(app).isEmpty());
        // The cleared store serializes as an empty JSON object.
        assertEquals("{}", BBMetadata.loadMapString(app));
        // What was cleared does not come back with the next key.
        BBMetadata.setMetadataObject(app, "after", "clear");
        assertEquals(Map.of("after", "clear"), BBMetadata.loadMap(app));
    }
}
