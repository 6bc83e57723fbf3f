/*
 * Checks that a set-typed preference defaults to an empty set and that an explicit fallback is
 * returned while nothing is stored. Stored strings and sets must read back unchanged.
 */
package io.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.valteto.ValtetoSharedPreferences.Preference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The typed preferences: each key's type decides its default and how it is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest {

    @Test
    public void defaultsByTypeAndStoredValuesReadBack() {
        // The store is initialized with the application before getInstance is asked for it.
        ValtetoSharedPreferences.init(RuntimeEnvironment.getApplication());
        ValtetoSharedPreferences preferences = ValtetoSharedPreferences.getInstance();
        assertTrue(((Set<?>) preferences.get(Preference.searchHistory)).isEmpty());
        Set<String> fallback = new HashSet<>(Arrays.asList("x"));
        assertEquals(fallback, preferences.get(Preference.searchHistory, fallback));

        preferences.put(Preference.deviceId, "abc");
        preferences.put(Preference.searchHistory, new HashSet<>(Arrays.asList("b", "A")));
        assertEquals("abc", preferences.get(Preference.deviceId));
        // Sets compare by content, so the insertion order of "b" and "A" does not matter.
        assertEquals(new HashSet<>(Arrays.asList("A", "b")), preferences.get(Preference.searchHistory));
    }
}
