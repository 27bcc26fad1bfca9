package com.wm.common.bean;

import java.util.List;

/**
 * The remote config's appUpdate section: latest version code, update policy and change log.
 */
public class VersionBean {
    private int versionCode;
    private int updatePolicy;
    private List<String> updateLogs;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUpdatePolicy(int updatePolicy) {
        this.updatePolicy = updatePolicy;
    }

    public void setUpdateLogs(List<String> updateLogs) {
        this.updateLogs = updateLogs;
    }
}
