package br.com.quadevo.mdm.libs.android.core.http;

/**
 * Answer of the backend handshake: whether the library may run.
 */
public interface PermissionResponse {
    void onFinished(Boolean result);
}
