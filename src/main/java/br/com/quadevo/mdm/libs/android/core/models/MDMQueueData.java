/*
 * Immutable record of one request waiting in the queue: its JSON body, target URL, HTTP method,
 * the time it was queued and a priority flag. It also carries an id that is made when the object
 * is built.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * One queued request: body, target, method and whether it goes before the others.
 */
public class MDMQueueData implements Serializable {

    private static final long serialVersionUID = 6120559230817412207L;

    /**
     * A random UUID per instance, so two requests with equal content still get distinct ids.
     * Deserialization restores the stored id instead of making a new one.
     */
    private final String id = UUID.randomUUID().toString();
    private final Date date;
    private final String json;
    private final String url;
    private final String method;
    private final boolean priority;

    public MDMQueueData(Date date, String json, String url, String method, boolean priority) {
        this.date = date;
        this.json = json;
        this.url = url;
        this.method = method;
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getJson() {
        return json;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public boolean isPriority() {
        return priority;
    }
}
