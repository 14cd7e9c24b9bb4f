package com.ixvilia.dsjy.model.beans;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class AlbumImage implements Serializable {
}
