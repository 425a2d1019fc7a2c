/*
 * Checked exception that carries the error text getData reads from a response.
 */
package com.norvitix.napi.util;

public class ORJsonException extends Exception {

    private static final long serialVersionUID = 1L;

    public ORJsonException(String message) {
        super(message);
    }

}
