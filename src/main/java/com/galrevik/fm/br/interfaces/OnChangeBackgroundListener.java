/*
 * Declares one no-argument callback to notify that the background should change.
 */
package com.galrevik.fm.br.interfaces;

public interface OnChangeBackgroundListener {
    void NotifyChangeBackground();
}
