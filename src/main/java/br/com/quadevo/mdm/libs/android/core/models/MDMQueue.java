/*
 * Serializable list of MDMQueueData that addData keeps in ascending getDate order. getData creates
 * the list on first use.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MDMQueue implements Serializable 
{
	private static final long serialVersionUID = 2729809258913735931L;

	private List<MDMQueueData> data;

	public MDMQueue(){}

	public List<MDMQueueData> getData()
	{
		if(this.data == null) {
			this.data = new ArrayList<>();
		}

		return this.data;
	}

	public void setData(List<MDMQueueData> data)
	{
		this.data = data;
	}

	public void addData(MDMQueueData mdmQueueData) {
		getData().add(mdmQueueData);
		// The whole list is re-sorted on every insert. Collections.sort is stable, so entries with
		// equal dates keep the order they were added in. A list passed to setData is ordered only
		// when addData next runs.
		Collections.sort(getData(), new Comparator<MDMQueueData>() {
			@Override
			public int compare(MDMQueueData mdmQueueData1, MDMQueueData mdmQueueData2) {
				return mdmQueueData1.getDate().compareTo(mdmQueueData2.getDate());
			}
		});
	}

	@Override
	public String toString() {
		return "MDMQueue{" +
				"data=" + data +
				'}';
	}
}
