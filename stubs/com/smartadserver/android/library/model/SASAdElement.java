/* Stand-in for Smart AdServer's ad element (an ad service): the ad a view received; it holds nothing. */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
