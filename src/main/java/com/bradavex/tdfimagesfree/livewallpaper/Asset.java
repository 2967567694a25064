/*
 * A plain holder for one wallpaper entry in the downloaded list: thumbnail, manifest and asset
 * locations, a display number, and a random-pick flag. Every field is public and also reachable
 * through a getter and setter.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

public class Asset {
    public String thumb;
    /**
     * The list parsing in MainActivity sets this to an empty string for every entry.
     */
    public String manifest;
    public String asset;
    public String nr;
    /**
     * This stays false for entries built by MainActivity, which never sets it.
     */
    public boolean forRandom;

    /**
     * The list parser uses this and then fills the fields through the setters.
     */
    public Asset() {
    }

    public Asset(String thumb, String manifest, String asset, String nr, boolean random) {
        this.thumb = thumb;
        this.manifest = manifest;
        this.asset = asset;
        this.nr = nr;
        this.forRandom = random;
    }

    public String getThumb() {
        return thumb;
    }

    public String getManifest() {
        return manifest;
    }

    public String getAsset() {
        return asset;
    }

    public String getNr() {
        return nr;
    }

    public boolean getForRandom() {
        return forRandom;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public void setForRandom(boolean random) {
        this.forRandom = random;
    }
}
