/*
 * Declares a single no-argument callback fired when a program is clicked.
 */
package com.galrevik.fm.br.interfaces;

public interface CurrentProgramListener {
	void onProgramClick ();
}
