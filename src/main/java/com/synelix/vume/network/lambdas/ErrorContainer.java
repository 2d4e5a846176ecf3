package com.synelix.vume.network.lambdas;

/**
 * Exposes the error raised while fetching data.
 */
public interface ErrorContainer {

    /**
     * Returns the error from the last fetch; may be null when no error was recorded.
     */
    Throwable getError();
}
