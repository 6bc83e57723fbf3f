/*
 * Two preview orientations, each tied to an integer code. fromInt maps 0 and 1 back to an
 * orientation and rejects any other code; for example, fromInt(2) throws IllegalArgumentException
 * with the message "Wrong value 2".
 */
package io.valteto.model;

import java.util.Locale;

public enum PreviewOrientation {
    VERTICAL(0),
    HORIZONTAL(1);

    int value;

    PreviewOrientation(int newValue) {
        value = newValue;
    }

    public int value() {
        return value;
    }

    public static PreviewOrientation fromInt(int value) {
        if (value == VERTICAL.value()) {
            return VERTICAL;
        } else if (value == HORIZONTAL.value()) {
            return HORIZONTAL;
        } else {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "Wrong value %d", value));
        }
    }
}
