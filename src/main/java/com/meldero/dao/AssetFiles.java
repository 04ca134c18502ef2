/*
 * Wraps a list of AssetFile entries; the getter returns the stored list itself, which is null
 * until set.
 */
package com.meldero.dao;

import java.util.ArrayList;

public class AssetFiles {
    private ArrayList<AssetFile> AssetFile;

    public ArrayList<AssetFile> getAssetFile() {
        return AssetFile;
    }

    public void setAssetFile(ArrayList<AssetFile> AssetFile) {
        this.AssetFile = AssetFile;
    }
}
