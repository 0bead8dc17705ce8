package br.com.quadevo.mdm.libs.android.core;

/**
 * A task of one of the library's modules, run by {@link MDMExecutorService}.
 */
public abstract class MDMRunnable implements Runnable {

    //Tag of the module that queued this task
    private final String moduleName;

    public MDMRunnable(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
