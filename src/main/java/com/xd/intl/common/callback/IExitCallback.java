/*
 * Listener with one no-argument method, onExit, that is called on exit.
 */
package com.xd.intl.common.callback;

public interface IExitCallback {

    void onExit();

}
