/*
 * Serves as the Gson target for the update-check answer. Besides ret and msg from BaseData, it
 * holds the update flag and type, the package URL, the download type, the tip text and the new
 * version name.
 */
package com.eltator.gamesdk.net.model;

public class VersionUpdateBean extends BaseData {

    private int isUpdate;
    private String updateType;
    private String downloadPath;
    private String updateTip;
    private String sdkVersionName;
    private String downloadType;

    public int getIsUpdate() {
        return isUpdate;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getUpdateTip() {
        return updateTip;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public String getDownloadType() {
        return downloadType;
    }
}
