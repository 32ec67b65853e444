/*
 * Entry point to the library: init receives an Android Context, and each getter returns one
 * service, covering user, media, tag and user search, web, raw image, image and video loading.
 */
package com.bralerex.igservice.interfaces;

import android.content.Context;

public interface IGApiServiceInterface {
    void init(Context context);

    UserServiceInterface getUserService();

    MediaServiceInterface getMediaService();

    SearchTagsServiceInterface getSearchTagsService();

    SearchUsersServiceInterface getSearchUserService();

    WebServiceInterface getWebservice();

    RawImageLoaderServiceInterface getRawImageLoaderService();

    ImageLoaderServiceInterface getImageLoaderService();

    VideoLoaderServiceInterface getVideoLoaderService();

    Context getAppContext();
}
