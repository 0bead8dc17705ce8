package com.galrevik.fm.br.utils;

import java.util.Observable;

/**
 * Tells the screens that the user asked to toggle play and pause from elsewhere (the mini player).
 */
public class StreamingStatesObservable extends Observable {

    public void changeState() {
        setChanged();
        notifyObservers();
    }
}
