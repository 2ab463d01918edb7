package com.zentarel.android.util;

import java.io.IOException;

/**
 * One HTTP request, tried up to a number of times.
 */
public interface HttpTransport {

    void setRetries(int retries);

    /**
     * Returns the body of the answer, or null when the server has nothing (no content, not found).
     */
    String execute() throws IOException;
}
