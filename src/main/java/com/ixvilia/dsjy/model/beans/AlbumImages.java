/*
 * Serializable holder for an array of AlbumImage entries; the setter stores the array reference it
 * is given.
 */
package com.ixvilia.dsjy.model.beans;

import java.io.Serializable;

/**
 * 用户相册
 */
public class AlbumImages implements Serializable {

    public AlbumImage[] getAlbumImages() {
        return albumImages;
    }

    public void setAlbumImages(AlbumImage[] albumImages) {
        this.albumImages = albumImages;
    }

    private AlbumImage[] albumImages;
}
