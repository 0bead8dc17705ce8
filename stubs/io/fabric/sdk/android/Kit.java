/* Stand-in for Fabric's kit type (see Fabric). */
package io.fabric.sdk.android;

public abstract class Kit {
}
