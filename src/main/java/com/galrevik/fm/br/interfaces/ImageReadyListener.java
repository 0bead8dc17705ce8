/*
 * Declares one callback that receives a response string when it is ready.
 */
package com.galrevik.fm.br.interfaces;

public interface ImageReadyListener {
	void onResponseReady(String response);
}
