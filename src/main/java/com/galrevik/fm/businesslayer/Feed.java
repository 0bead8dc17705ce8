/*
 * Plain bean for one fan comment: its id, an Autor with the writer's details, the message text,
 * and the date, which stays a string and is not parsed here.
 */
package com.galrevik.fm.businesslayer;

/**
 * A fan comment: its id, author, text and date.
 */
public class Feed {

    private String id;
    /**
     * Null until setAuthor is called.
     */
    private Autor author;
    private String message;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Autor getAuthor() {
        return author;
    }

    public void setAuthor(Autor author) {
        this.author = author;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
