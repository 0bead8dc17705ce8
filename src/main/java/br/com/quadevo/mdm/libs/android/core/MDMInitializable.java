package br.com.quadevo.mdm.libs.android.core;

/**
 * Told when MDMBundle has started the modules.
 */
public interface MDMInitializable {
    void onFinished();
}
