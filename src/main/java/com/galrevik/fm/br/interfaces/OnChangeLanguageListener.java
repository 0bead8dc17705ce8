/*
 * Declares one no-argument callback, Change, invoked on a language change.
 */
package com.galrevik.fm.br.interfaces;

public interface OnChangeLanguageListener {
    void Change();
}
