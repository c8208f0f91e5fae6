/*
 * Abstract base whose subclasses must each handle a failure passed as an exception.
 */
package com.a.a.a.a.callback;

abstract class BaseCallback {

    public abstract void onFailure(final Exception e);

}
