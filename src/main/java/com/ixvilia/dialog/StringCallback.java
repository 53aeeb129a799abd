/*
 * Declares a single-method callback that hands one String result to onResult.
 */
package com.ixvilia.dialog;

public abstract class StringCallback {
    public abstract void onResult(String value);
}
