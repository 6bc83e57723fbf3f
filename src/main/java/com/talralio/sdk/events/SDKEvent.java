package com.talralio.sdk.events;

/**
 * Something the SDK reports to its server.
 */
public interface SDKEvent {
    void trigger();
}
