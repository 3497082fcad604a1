package com.jalrevan.app.model;

/**
 * The live video announced in the home banner (getHomeAlbumByHot data.video).
 */
public class SdVideoBean {

}
