package com.galrevik.fm.br.utils;

import com.galrevik.fm.businesslayer.Program;

import java.util.Observable;

/**
 * Tells the screens that the profile changed: the background ("B"), the language ("L") or a
 * deleted program alarm ("PD").
 */
public class ProfileConfigurationObservable extends Observable {
    private Program programDeleted;

    public void changeBackground() {
        setChanged();
        notifyObservers("B");
    }

    public void changeLanguage() {
        setChanged();
        notifyObservers("L");
    }

    public void deleteProgramAlarm(Program program) {
        programDeleted = program;
        setChanged();
        notifyObservers("PD");
    }

    public Program getProgramDeleted() {
        return programDeleted;
    }
}
