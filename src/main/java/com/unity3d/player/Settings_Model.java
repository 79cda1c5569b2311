package com.unity3d.player;

/**
 * One row of the map list, filled by InstallMaps.getInfo and shown by Settings_Adapter.
 */
public class Settings_Model {
    private String judule, typeMCPE, imgURL;

    public String getName() {
        return judule;
    }

    public void setJudule(String judule) {
        this.judule = judule;
    }

    public void settypeMCPE(String typeMCPE) {
        this.typeMCPE = typeMCPE;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
}
