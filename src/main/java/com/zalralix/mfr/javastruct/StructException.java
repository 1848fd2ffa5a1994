package com.zalralix.mfr.javastruct;

/**
 * A record that can't be packed or unpacked: a field of an unknown type or too few bytes.
 */
public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
