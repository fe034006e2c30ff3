/*
 * Unchecked exception for the plugin layer whose constructors all pass through the two-argument
 * one, so every message gets the "X5-->>" prefix, even an empty message.
 */
package com.zenvelia.supportjar.exception;

public class X5PlugsException extends RuntimeException {
    private static final long serialVersionUID = 51121545;

    public X5PlugsException() {
        this("");
    }

    public X5PlugsException(String msg) {
        this(msg, null);
    }

    public X5PlugsException(String msg, Throwable t) {
        super("X5-->>" + msg, t);
    }

    public X5PlugsException(Throwable t) {
        this("", t);
    }
}
