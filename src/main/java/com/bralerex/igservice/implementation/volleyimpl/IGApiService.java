/*
 * Holds one instance of each Volley-backed service the library offers and hands them out through
 * getters. An instance comes only from createService, and init must then be called with a Context.
 * init builds every service against that same context, and until then every getter returns null.
 * Calling init again replaces all services with new instances, so references fetched earlier stay
 * pointed at the old ones. Beyond building the services, this class only stores and returns
 * references.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;

import com.bralerex.igservice.interfaces.IGApiServiceInterface;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.igservice.interfaces.MediaServiceInterface;
import com.bralerex.igservice.interfaces.RawImageLoaderServiceInterface;
import com.bralerex.igservice.interfaces.SearchTagsServiceInterface;
import com.bralerex.igservice.interfaces.SearchUsersServiceInterface;
import com.bralerex.igservice.interfaces.UserServiceInterface;
import com.bralerex.igservice.interfaces.VideoLoaderServiceInterface;
import com.bralerex.igservice.interfaces.WebServiceInterface;

public class IGApiService implements IGApiServiceInterface {

    private MediaServiceInterface mediaService;
    private ImageLoaderServiceInterface imageLoaderService;
    private UserServiceInterface userService;
    private WebServiceInterface webService;
    private Context appContext;
    private SearchUsersServiceInterface searchUsersService;
    private SearchTagsServiceInterface searchTagsService;
    private VideoLoaderServiceInterface videoLoaderService;
    private RawImageLoaderServiceInterface rawImageLoaderService;

    @Override
    public void init(Context appContext) {
        this.appContext = appContext;
        mediaService = new MediaService(this.appContext);
        imageLoaderService = new ImageLoaderService(this.appContext);
        userService = new UserService(this.appContext);
        webService = new WebService(this.appContext);
        searchTagsService = new SearchTagsService(this.appContext);
        searchUsersService = new SearchUsersService(this.appContext);
        videoLoaderService = new VideoLoaderService(this.appContext);
        rawImageLoaderService = new RawImageLoaderService(this.appContext);
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public ImageLoaderServiceInterface getImageLoaderService() {
        return imageLoaderService;
    }

    @Override
    public MediaServiceInterface getMediaService() {
        return mediaService;
    }

    @Override
    public UserServiceInterface getUserService() {
        return userService;
    }

    @Override
    public WebServiceInterface getWebservice() {
        return webService;
    }

    @Override
    public SearchUsersServiceInterface getSearchUserService() {
        return searchUsersService;
    }

    @Override
    public SearchTagsServiceInterface getSearchTagsService() {
        return searchTagsService;
    }

    @Override
    public VideoLoaderServiceInterface getVideoLoaderService() {
        return videoLoaderService;
    }

    @Override
    public RawImageLoaderServiceInterface getRawImageLoaderService() {
        return rawImageLoaderService;
    }


    /**
     * This is the only way to get an instance, because the constructor is private. The returned
     * object holds no services until init has been called on it.
     */
    public static IGApiService createService() {
        return new IGApiService();
    }

    private IGApiService() {}
}
