/*
 * Uploads one file to the video upload host in steps, each started from the previous request's
 * success callback. startUpload builds an upload-key request, tags it with the caller's listener
 * and appends it to a queue shared by all instances, and resumeNextQueued runs the head of that
 * queue. Once a key exists, uploadFile sends the file whole or in chunks sent one at a time. It
 * then reports the chunk list, fetches video info and registers the first thumbnail URL, which
 * calls onComplete and starts the next queued key request. Progress and errors go to the listener
 * given to setListener.
 */
package com.naver.plug.cafe.ui.write;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.UploadApi;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChunkedUploader {
    /**
     * 5 MiB, that is 5242880 bytes; a file no larger than this goes up in a single request.
     */
    private static final int CHUNK_SIZE = 5 * 1024 * 1024;

    /**
     * Key requests waiting to run, shared by all instances; each carries its RequestListener as
     * its tag.
     */
    private static Vector<Request> requestQueue= new Vector<>();

    /**
     * Chunk requests for the current upload, created fresh by uploadFile and emptied by
     * finishUpload.
     */
    private Vector<Request> chunkRequests;

    private File file;
    /**
     * Number of chunks already acknowledged, which is also the index of the next chunk to send.
     */
    private int chunkIndex;

    private UploadListener listener;

    private int chunkCount(File file) {
        // Ceiling division: 12 MiB gives 2 + 1 = 3 chunks, exactly 10 MiB gives 2 + 0 = 2, and an
        // empty file gives 0.
        return (int) (file.length() / CHUNK_SIZE) + (file.length() % CHUNK_SIZE == 0 ? 0 : 1);
    }

    private ChunkedUploader() {
    }

    public static synchronized ChunkedUploader newInstance() {
        return new ChunkedUploader();
    }

    public static void resumeNextQueued(Context context) {
        if (requestQueue == null || requestQueue.size() == 0) return;
        // Runs the oldest queued key request with the listener stored as its tag, then removes it;
        // a null entry is dropped without running anything.
        Request req = requestQueue.get(0);
        if (req != null) {
            Object tag = req.getTag();
            req.execute(context, (RequestListener) tag);
        }
        requestQueue.remove(0);
    }

    /**
     * Each success starts the next chunk, so chunks go one after another in index order. With
     * three chunks, progress is reported as 1/3, 2/3 and 3/3, and after the third chunkIndex
     * equals the chunk count, so the chunk list is reported.
     */
    private void uploadChunk(final Context context, final String uploadKey, final int para) {
        if (chunkRequests != null && chunkRequests.size() > para) {
            final Request req = chunkRequests.get(para);
            req.execute(context, new RequestListener<UploadApi.ChunkUploadResponse>() {
                @Override
                public void onSuccess(UploadApi.ChunkUploadResponse response) {
                    synchronized (this) {
                        chunkIndex += 1;
                        if (chunkRequests != null && chunkRequests.size() > chunkIndex) {
                            uploadChunk(context, uploadKey, chunkIndex);
                        }
                        if (listener != null) {
                            listener.onProgress(chunkIndex, chunkRequests.size());
                        }
                    }

                    // Compared with the file's chunk count, which equals the list size because
                    // queueChunks builds one request per chunk.
                    if (chunkIndex >= chunkCount(file)) {
                        sendChunkInfo(context, uploadKey);
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                    // A failed chunk ends the sequence, since later chunks start only from
                    // onSuccess.
                    if (listener != null) {
                        listener.onError(null, error, req);
                    }
                }
            });
        }
    }

    /**
     * On success it reports completion, runs the next queued key request and empties the chunk
     * list; on failure it reports the error and empties the list, and the queue does not advance.
     */
    private void finishUpload(final Context context, final String uploadKey, String url) {
        final Request req = UploadApi.uploadLogoImage(uploadKey, file.getName(), url);
        req.execute(context, new RequestListener<UploadApi.LogoUploadResponse>() {
            @Override
            public void onSuccess(UploadApi.LogoUploadResponse response) {
                super.onSuccess(response);

                if (listener != null) {
                    listener.onComplete(response, req);
                }
                resumeNextQueued(context);

                clearChunkRequests();
            }

            @Override
            public void onFailure(PlugError error) {
                if (listener != null) {
                    listener.onError(null, error, req);
                }

                clearChunkRequests();
            }
        });
    }

    public static void cancelAll() {
        // Only key requests still waiting in the shared queue are cancelled; steps already running
        // continue.
        for (Request r : requestQueue) {
            r.cancel();
        }
        requestQueue.clear();
    }

    public static void selectRandomVideoApi(final Context context) {
        ApiCache.connectionsRequest.execute(context, new RequestListener<ConnectionModels.ConnectionsResponse>() {
            @Override
            public void onSuccess(ConnectionModels.ConnectionsResponse response) {
                if (response.optional.apis.video == null || response.optional.apis.video.size() == 0) {
                    return;
                }
                // Uniform pick in [0, size): with three hosts, a random value of 0.7 gives 2.1,
                // truncated to index 2.
                int chosenIndex = (int) (Math.random() * response.optional.apis.video.size());
                UploadApi.setHost(response.optional.apis.video.get(chosenIndex));
            }
        });
    }

    /**
     * A 12 MiB file gives chunks numbered 1 to 3 at offsets 0, 5242880 and 10485760, sized
     * 5242880, 5242880 and 2097152; the first chunk is then started.
     */
    private void queueChunks(final Context context, final String uploadKey) {
        int bytesCount = 0;
        int chunkCount = chunkCount(file);
        // a file that is an exact multiple of CHUNK_SIZE ends with a full chunk
        int tail = (int) (file.length() % CHUNK_SIZE);
        if (tail == 0) {
            tail = CHUNK_SIZE;
        }
        for (int i = 0; i < chunkCount; i++) {
            Request request = UploadApi.uploadChunkBytes(i + 1, i == chunkCount - 1 ? tail : CHUNK_SIZE, uploadKey, file, bytesCount);
            bytesCount += i == chunkCount - 1 ? tail : CHUNK_SIZE;
            chunkRequests.add(request);
        }

        uploadChunk(context, uploadKey, 0);
    }

    /**
     * Describes the same split as queueChunks, as a JSON array of maps with string values. For 12
     * MiB the chunkNum values run from "1" to "3", with chunkSize "5242880", "5242880" and
     * "2097152". The tail rule has to stay the same as in queueChunks, or the sizes reported would
     * not match the bytes sent.
     */
    private String buildChunkInfoJson() {
        int tail = (int) (file.length() % CHUNK_SIZE);
        if (tail == 0) {
            tail = CHUNK_SIZE;
        }
        int chunkCount = chunkCount(file);

        List<Map<String, String>> chunkInfo = new ArrayList<Map<String, String>>();
        for (int i = 0; i < chunkCount; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("chunkNum", String.valueOf(i + 1));
            item.put("chunkSize", String.valueOf(i == chunkCount - 1 ? tail : CHUNK_SIZE));
            chunkInfo.add(item);
        }
        Gson gson = new GsonBuilder().create();
        String chunkArr = gson.toJson(chunkInfo);
        return chunkArr;
    }

    /**
     * A response with a false resultCode ends the flow with an onError call.
     */
    private void sendChunkInfo(final Context context, final String uploadKey) {
        Request<UploadApi.CompleteUploadResponse> completeRequest = UploadApi.completeUpload(uploadKey, file.getName(), buildChunkInfoJson());

        final Request req = completeRequest;
        completeRequest.execute(context, new RequestListener<UploadApi.CompleteUploadResponse>() {
            @Override
            public void onSuccess(UploadApi.CompleteUploadResponse response) {
                if (response.resultCode) {
                    fetchThumbnail(context, uploadKey);
                } else if (listener != null) {
                    listener.onError(response, null, req);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                if (listener != null) {
                    listener.onError(null, error, req);
                }
            }
        });
    }

    private void clearChunkRequests() {
        chunkRequests.clear();
    }

    private void fetchThumbnail(final Context context, final String uploadKey) {
        final Request infoRequest = UploadApi.getVideoInfo(uploadKey, file.getName());

        final Request req = infoRequest;
        infoRequest.execute(context, new RequestListener<UploadApi.VideoInfoResponse>() {
            @Override
            public void onSuccess(UploadApi.VideoInfoResponse response) {
                // Only a successful response with at least one thumbnail moves on, and the first
                // thumbnail URL is the one registered.
                if (response.resultCode && response.data.thumbnailList.size() != 0) {
                    finishUpload(context, uploadKey, response.data.thumbnailList.get(0));
                }
            }

            @Override
            public void onFailure(PlugError error) {
                if (listener != null) {
                    listener.onError(null, error, req);
                }
            }
        });
    }

    /**
     * The file is stored before the existence check, so later steps see it even when null is
     * returned. With no upload host known, host selection starts and null is returned without
     * queuing. Otherwise the key request is queued but not run; it runs later through
     * resumeNextQueued.
     */
    public Request startUpload(Context context, File file, RequestListener<UploadApi.UploadKeyResponse> cb) {
        this.file = file;
        if (file == null || !file.exists()) return null;

        Request request = null;
        if (UploadApi.isHostMissing()) {
            selectRandomVideoApi(context);
        } else {
            Request<UploadApi.UploadKeyResponse> getKeyRequest = UploadApi.getUploadKey(file.length(), file.getName());
            getKeyRequest.setTag(cb);

            request = getKeyRequest;
            requestQueue.add(request);
        }

        return request;
    }

    /**
     * Needs an existing file already set by startUpload. A file of at most CHUNK_SIZE bytes,
     * including an empty file or one of exactly 5 MiB, goes as a single request numbered 1 and
     * reports progress 1/1; a larger file is chunked.
     */
    public void uploadFile(final Context context, final String uploadKey) {
        chunkRequests = new Vector<>();
        chunkIndex = 0;

        if (file.length() <= CHUNK_SIZE) {
            Request<UploadApi.ChunkUploadResponse> simpleRequest = UploadApi.uploadChunk(1, file.length(), uploadKey, file);

            final Request req = simpleRequest;
            simpleRequest.execute(context, new RequestListener<UploadApi.ChunkUploadResponse>() {
                @Override
                public void onSuccess(UploadApi.ChunkUploadResponse response) {
                    if (listener != null) {
                        listener.onProgress(1, 1);
                    }

                    sendChunkInfo(context, uploadKey);
                }

                @Override
                public void onFailure(PlugError error) {
                    if (listener != null) {
                        listener.onError(null, error, req);
                    }
                }
            });
        } else {
            queueChunks(context, uploadKey);
        }
    }

    public void setListener(UploadListener cb) {
        this.listener = cb;
    }

    /**
     * onError receives either a response whose resultCode was false or a PlugError, with the other
     * one null, together with the request that failed.
     */
    public interface UploadListener {
        void onProgress(int progress, int total);
        void onError(Response response, PlugError error, Request request);
        void onComplete(Response response, Request request);
    }
}
