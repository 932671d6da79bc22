/* Stand-in for xUtils 2's HttpRequest (no registry serves xUtils): only the method the app uses. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only POST exists here, unlike xUtils, which also lists GET, PUT, DELETE and others.
     */
    public enum HttpMethod {
        POST
    }
}
