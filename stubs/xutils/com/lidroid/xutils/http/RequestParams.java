/* Stand-in for xUtils 2's RequestParams (no registry serves xUtils): the headers and body of one request. */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Only headers and one whole body entity are held, unlike xUtils, which also takes query-string
 * and form parameters.
 */
public class RequestParams {

    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity entity;

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void setBodyEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}
