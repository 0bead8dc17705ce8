/*
 * Immutable record of one audience the user belongs to: its id, name and date, set once in the
 * constructor. toString prints "name=id", for example "sports=7".
 */
package br.com.quadevo.mdm.libs.android.core.models;

import java.io.Serializable;
import java.util.Date;

/**
 * An audience the backend placed the user in.
 */
public class MDMAudience implements Serializable {

    /**
     * Fixed, so serialized copies stay readable while the fields keep their shape.
     */
    private static final long serialVersionUID = 4617293348118290471L;

    private final Integer audienceId;
    private final String name;
    private final Date date;

    public MDMAudience(Integer audienceId, String name, Date date) {
        this.audienceId = audienceId;
        this.name = name;
        this.date = date;
    }

    public Integer getAudienceId() {
        return audienceId;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return name + "=" + audienceId;
    }
}
