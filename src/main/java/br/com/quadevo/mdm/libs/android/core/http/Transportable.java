/*
 * Single-method callback type: an implementer receives a list of MDMAudience objects through
 * onFinished.
 */
package br.com.quadevo.mdm.libs.android.core.http;

import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;

import java.util.List;

public interface Transportable
{
	void onFinished(List<MDMAudience> audiences);
}
