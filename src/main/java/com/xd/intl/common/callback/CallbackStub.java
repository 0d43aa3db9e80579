/*
 * Abstract Callback that adds an optional onStart hook, empty by default, for subclasses.
 */
package com.xd.intl.common.callback;

public abstract class CallbackStub<T> implements Callback<T>{

    public void onStart() {}

}
