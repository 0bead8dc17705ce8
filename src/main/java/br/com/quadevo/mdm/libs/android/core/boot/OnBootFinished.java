package br.com.quadevo.mdm.libs.android.core.boot;

import br.com.quadevo.mdm.libs.android.core.MDMCore;

/**
 * Callback invoked when initialization has finished.
 */
public interface OnBootFinished {


    /**
     * Receives the MDMCore instance once initialization completes.
     */
    public void onInitFinished(MDMCore token);
}
