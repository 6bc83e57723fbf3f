package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Kochava analytics SDK, a service that cannot be reached here: configure()
 * keeps the app guid, and each event sent is written to the log with its date and custom values.
 */
public final class Tracker {

    private static Configuration configuration;

    public static void configure(Configuration configuration) {
        Tracker.configuration = configuration;
        Log.i("KochavaStandIn", "Configured for " + configuration.appGuid);
    }

    public static void sendEvent(Event event) {
        Log.i("KochavaStandIn", "Event " + event.name + " at " + event.date + " " + event.custom
                + (configuration == null ? " (not configured)" : ""));
    }

    public static class Configuration {
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        /**
         * Stored but never read: this stub always logs at info level, whatever level is set,
         * unlike the Kochava SDK.
         */
        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static class Event {
        private final String name;
        private final Map<String, Object> custom = new LinkedHashMap<>();
        private Date date;

        public Event(String name) {
            this.name = name;
        }

        public Event setDate(Date date) {
            this.date = date;
            return this;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, long value) {
            custom.put(key, value);
            return this;
        }
    }
}
