package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.implementation.volleyimpl.requests.InputStreamRequest;
import com.bralerex.igservice.interfaces.VideoLoaderServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class VideoLoaderService extends IGApiServiceBase implements VideoLoaderServiceInterface {

    public static final String REQUEST_TAG = VideoLoaderService.class.getSimpleName()+".REQUEST_TAG";

	/**
	 * Resolved once at class load from the external storage root. The folder is made when a
	 * download is written to it.
	 */
	private static final String DEFAULT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/Picstagrab/";
	/**
	 * Each call to the two-argument downloadVideo writes to its own numbered file under this name,
	 * so parallel downloads don't overwrite each other.
	 */
	private static final String DEFAULT_DOWNLOAD_FILE = DEFAULT_DOWNLOAD_PATH+"tmpVideofile";
	private static final AtomicInteger defaultDownloads = new AtomicInteger();

    /**
	 * Create service with already initialized {@link VolleyBackend} service (
	 * {@link VolleyBackend#get()})
	 * 
	 * @param context
	 */
	public VideoLoaderService(Context context) {
		super(context);
	}

	@Override
	public Observable<String> downloadVideo(Context context, String url) {
		// Uses a temporary file of this call's own as the target.
		return downloadVideo(context, url,DEFAULT_DOWNLOAD_FILE+defaultDownloads.incrementAndGet()+".mp4");
	}

	@Override
	public Observable<String> downloadVideo(final Context context,final String url, final String toFile) {
		return Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public void call(final Subscriber<? super String> subscriber) {
				final ServiceListener listener = new ServiceListener() {

					@Override
					public void onRequestCompleted(String response) {
						if(!subscriber.isUnsubscribed()) {
							subscriber.onNext(response);
							subscriber.onCompleted();
						}
					}

					@Override
					public void onRequestFailed(ServiceError error) {
						if(!subscriber.isUnsubscribed()) {
							subscriber.onError(error);
						}
					}

				};
				// The body is received as bytes. The last argument passes no extra headers or
				// parameters.
				InputStreamRequest request = new InputStreamRequest(Request.Method.GET,
                        url,
						createResponseSuccessListener(listener,context,toFile),
						createErrorListener(listener),
                        null
				);
				request.setTag(REQUEST_TAG);
				backend.getRequestQueue().add(request);
				subscriber.add(new CancelRequestOnUnsubscribe(request));

			}
		});
	}

	/**
	 * Cancels all outgoing request sent by this service. Cancellation happen
	 * asynchronously, so some in some rare cases it might still deliver some
	 * responses before the requests are cancelled.
	 */
	@Override
	public void cancelRequests() {
		backend.getRequestQueue().cancelAll(REQUEST_TAG);
	}

	public abstract static interface ServiceListener {
		public void onRequestCompleted(String response);

		public void onRequestFailed(ServiceError error);
	}

	public Response.ErrorListener createErrorListener(
			final ServiceListener listener) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
			}
		};
	}

	private Response.Listener<byte[]> createResponseSuccessListener(
			final ServiceListener listener,final Context context,final String toFile) {
		return new Response.Listener<byte[]>() {

			@Override
			public void onResponse(byte[] response) {
				// A null body gives neither onNext nor onError, so the subscriber never
				// terminates.
				if (response!=null) {

					try {
						// Write the downloaded bytes to the target file
						File newFile = new File(toFile);
						Log.d("VIDEO","Trying to create file "+toFile);
                        // A missing parent folder is made first; a failure to create the file is
                        // reported through the catch below.
                        newFile.getParentFile().mkdirs();
                        if(!newFile.exists()){ newFile.createNewFile(); }
                        // The false argument means truncate: an earlier download in the same file
                        // is replaced, not appended to. The stream is closed also if write throws.
                        try (FileOutputStream fos = new FileOutputStream(newFile,false)) {
							fos.write(response);
						}
						// Emits the file path rather than the bytes, only after the whole body has
						// been written.
						listener.onRequestCompleted(toFile);
					}
					catch (Exception e) {
						Log.d("KEY_ERROR","UNABLE TO DOWNLOAD FILE");
						e.printStackTrace();
						// File errors use code 585, which keeps them apart from network errors
						// (-1).
						listener.onRequestFailed(new ServiceError(e.getMessage(), 585));
					}

				}
			}
		};
	}

	private static class CancelRequestOnUnsubscribe implements Subscription {
		private final InputStreamRequest request;

		public boolean isUnsubscribed;

		public CancelRequestOnUnsubscribe(InputStreamRequest request) {
			this.request = request;
		}

		@Override
		public void unsubscribe() {
			request.cancel();
			isUnsubscribed = true;
		}

		@Override public boolean isUnsubscribed() {
			return isUnsubscribed;
		}
	}
}
