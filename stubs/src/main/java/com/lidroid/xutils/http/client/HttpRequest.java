/*
 * Stand-in for xUtils 2's http.client.HttpRequest (xUtils is not served by any registry):
 * only the request methods the project uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET
    }
}
