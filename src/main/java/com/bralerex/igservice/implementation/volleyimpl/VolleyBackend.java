/*
 * Holds a lazily created singleton with two Volley request queues and an image loader. get makes a
 * bare instance; initService then builds the queues and the loader through init, so the getters
 * return null until init has run. The main queue delivers its responses on RxJava computation
 * threads, while the image queue keeps Volley's default delivery.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bralerex.igservice.utils.MemoryHelper;

import java.io.File;
import java.util.concurrent.Executor;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class VolleyBackend {
	/** Default on-disk cache directory. */
	private static final String DEFAULT_CACHE_DIR = "volley";
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, the cap for the on-disk response cache.
	 */
	private static final int DEFAULT_DISK_USAGE_BYTES = 100*1024* 1024;
	private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

	private static VolleyBackend singleton;

	RequestQueue mRequestQ;
	private ImageLoader mImageLoader;
	RequestQueue imageLoaderRequestQueue;

	/**
	 * True only before the first get call; it turns false once the instance exists, even if init
	 * has not run.
	 */
	public static boolean needToInitService(){
		return singleton == null;
	}
	public static VolleyBackend initService(Context context){
		VolleyBackend service = get();
		service.init(context);
		return service;
	}

	private static int getDefaultLruCacheSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int width = size.x;
        final int height = size.y;
        // The smaller value wins. A 1080x1920 screen gives 20,736,000, so if 67,108,864 bytes are
        // available, the heap-based 6,710,886 is returned.
        int screenBasedSize = width*height*10;
        long heapBasedSize = MemoryHelper.availableHeapSizeInBytes()/10 ;
        return (screenBasedSize>heapBasedSize)? (int)heapBasedSize : screenBasedSize ;
	}     
	
	/**
	 * Called from just after the singleton is created
	 */
	private void init(Context context) {
		
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

		// The executor-based delivery means service listeners and their subscribers run on
		// computation threads, not on the main thread.
		mRequestQ = new RequestQueue(new DiskBasedCache(cacheDir,
				DEFAULT_DISK_USAGE_BYTES), new BasicNetwork(new HurlStack()),
				DEFAULT_NETWORK_THREAD_POOL_SIZE, new ExecutorDelivery(new RxComputationExecutor()));
		mRequestQ.start();

        imageLoaderRequestQueue = Volley.newRequestQueue(context);
        
        mImageLoader = new PicstagrabImageLoader(imageLoaderRequestQueue, new LruBitmapCache(getDefaultLruCacheSize(context)));
        mImageLoader.setBatchedResponseDelay(100);
		
	}

	public static synchronized VolleyBackend get() {
		if(singleton == null){
            singleton = new VolleyBackend();
        }
		return singleton;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQ;
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private VolleyBackend() {
	}

	class RxComputationExecutor implements Executor {

		@Override public void execute(final Runnable command) {
			// Each runnable gets a fresh worker, so deliveries may run in parallel and are not
			// guaranteed to keep their order.
			Schedulers.computation().createWorker().schedule(new Action0() {
				@Override public void call() {
					command.run();
				}
			});
		}
	}

}
