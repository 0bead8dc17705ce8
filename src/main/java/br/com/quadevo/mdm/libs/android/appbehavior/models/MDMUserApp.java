package br.com.quadevo.mdm.libs.android.appbehavior.models;

import java.io.Serializable;

/**
 * One app the backend asks about: {"key": app name, "value": package name}.
 */
public class MDMUserApp implements Serializable {

    private static final long serialVersionUID = 4460382815271402817L;

    private String name;
    private String nameSpace;

    public MDMUserApp(String name, String nameSpace) {
        this.name = name;
        this.nameSpace = nameSpace;
    }

    public String getNameSpace() {
        return nameSpace;
    }
}
