/*
 * Holds a serializable list of user app entries and the date it was last updated. The list is
 * created on first use, so add and getApps never see null; even after setApps(null), the next
 * getApps puts an empty list in its place.
 */
package br.com.quadevo.mdm.libs.android.appbehavior.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MDMUserApps implements Serializable {
    private static final long serialVersionUID = -3417070821315381474L;

    private List<MDMUserApp> apps;
    private Date updateDate;

    public void add(MDMUserApp app) {
        getApps().add(app);
    }

    public List<MDMUserApp> getApps() {
        if (this.apps == null)
            this.apps = new ArrayList<>();

        return apps;
    }

    public void setApps(List<MDMUserApp> apps) {
        this.apps = apps;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
