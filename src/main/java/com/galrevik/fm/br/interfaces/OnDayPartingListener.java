/*
 * Declares one callback that receives the newly found current Program.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Program;

public interface OnDayPartingListener {
	void OnFindCurrentProgram(Program newCurrentProgram);
}
