package com.ibm.hpt.gateway;

import java.util.Properties;

/**
 * Gives the linkage of an application from the linkage table, whose keys are
 * <applname>.<setting>, such as MYAPP.commtype=cicseci.
 */
public class AppLinkageManager {

    private Properties linkageTable;

    public AppLinkageManager(Properties linkageTable) {
        this.linkageTable = linkageTable;
    }

    /**
     * @return a new linkage for applname, or null when the table has no applname.commtype.
     */
    public ApplicationLinkage getLinkage(String applname) {
        // commtype is the one required setting; without it the linkage counts as absent, whatever
        // else the table holds.
        if (linkageTable.getProperty(applname + ".commtype") == null) {
            return null;
        }
        return new ApplicationLinkage(this, applname, linkageTable);
    }
}
