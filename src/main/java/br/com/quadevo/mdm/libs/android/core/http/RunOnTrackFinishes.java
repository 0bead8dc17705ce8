/*
 * Single-method callback that receives a list of MDMAudience results.
 */
package br.com.quadevo.mdm.libs.android.core.http;

import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;

import java.util.List;

public interface RunOnTrackFinishes {
    void onFinished(List<MDMAudience> audiences);
}
