/*
 * Top-level holder that nests AssetFiles, which in turn holds the AssetFile list.
 */
package com.meldero.dao;

public class DownloadQualityDetails {
    private AssetFiles AssetFiles;

    public AssetFiles getAssetFiles() {
        return AssetFiles;
    }

    public void setAssetFiles(AssetFiles AssetFiles) {
        this.AssetFiles = AssetFiles;
    }
}
