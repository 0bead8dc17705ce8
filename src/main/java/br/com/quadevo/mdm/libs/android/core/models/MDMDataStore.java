/*
 * Serializable map of MDMData entries keyed by each entry's own key, with add capping it at 100
 * entries. getData creates the map on first use, so it does not return null even after
 * setData(null).
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

public class MDMDataStore implements Serializable
{
	private static final long serialVersionUID = 3315023158674594483L;

	private HashMap<String, MDMData> data;

	public MDMDataStore(){}

	public HashMap<String, MDMData> getData()
	{
		if(this.data == null) {
			this.data = new HashMap<>();
		}

		return this.data;
	}

	public void setData(HashMap<String, MDMData> data)
	{
		this.data = data;
	}

	/**
	 * The store holds at most 100 entries. A key already present is replaced and does not grow
	 * the map.
	 */
	public synchronized void add(MDMData mdmData) {
		// Once the map holds 100 entries, even an update to a key already present is refused and
		// only logged.
		if(getData().size() < 100) {
			getData().put(mdmData.getKey(), mdmData);
		} else {
			Log.e("HANDS/MDMDataStore", "MDMDataStore has reached its limit: 100 items. Use method track() to flush this data to backend.");
		}
	}

	@Override
	public String toString() {
		return "MDMDataStore={" +
				"data:" + data +
				'}';
	}
}
