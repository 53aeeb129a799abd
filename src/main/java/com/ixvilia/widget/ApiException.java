/*
 * Checked exception that carries only a detail message for its caller.
 */
package com.ixvilia.widget;

public class ApiException extends Exception {
    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
