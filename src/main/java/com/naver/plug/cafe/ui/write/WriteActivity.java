/*
 * Runs the article writing screen as a plug fragment. The arguments carry the article and two
 * flags: an edit of a saved article is reloaded from the server, and in every other case the
 * passed subject and contents fill the form. Picking an image or video, after a storage permission
 * check, adds an attachment, redraws the thumbnails and starts its upload at once. The uploading
 * counter and the saveRequested flag let a save wait for running uploads and run when the last one
 * finishes, while any upload failure drops that attachment and cancels the waiting save. A
 * successful save, or a confirmed back, closes the screen and drops any pending gallery pick.
 */
package com.naver.plug.cafe.ui.write;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.analytics.CafeRequests;
import com.naver.plug.cafe.api.analytics.UploadApi;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.articles.MenuHelper;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.AttachmentConverter;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The cafe article writer: board picker, subject, body, image and video attachments. Attachments
 * upload as soon as they are picked; saving waits for the uploads still running.
 */
public class WriteActivity extends ErrorViewFragment {
    private static final String ARG_ARTICLE = "com.naver.glink.ARG_WRITING_ARTICLE";
    private static final String ARG_FROM_DRAFT = "com.naver.glink.ARG_FROM_DRAFT";
    private static final String ARG_EDIT = "com.naver.glink.ARG_EDIT";
    /**
     * Request code for the storage permission prompt; it differs from ImagePicker.REQUEST_CODE.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 8092;

    private WritingArticle article;
    private boolean fromDraft;
    private boolean edit;
    /**
     * The attachments shown as thumbnails; on save they are appended after the body text, in this
     * order.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Uploads still running. A save asked for meanwhile waits until this reaches 0.
     */
    private int uploading;
    /**
     * Set by a save attempted while uploads run; cleared when that save is triggered or by any
     * upload failure.
     */
    private boolean saveRequested;

    private TextView menuName;
    private EditText subjectInput;
    private EditText bodyInput;
    private ViewGroup attachmentsLayout;

    public WriteActivity(Context context) {
        super(context);
    }

    public static WriteActivity newInstance(Context context, WritingArticle article, boolean fromDraft, boolean edit) {
        WriteActivity fragment = new WriteActivity(context);
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        args.putBoolean(ARG_FROM_DRAFT, fromDraft);
        args.putBoolean(ARG_EDIT, edit);
        fragment.setArguments(args);
        return fragment;
    }

    static void onAttachmentUriReceived(WriteActivity activity, ImageAttachment attachment, List selectedList, Uri uri) {
        activity.attachImage(attachment, selectedList, uri);
    }

    /**
     * Only the menu id goes into the article; the name is only shown on screen.
     */
    static void onMenuSelected(WriteActivity activity, Menu menu) {
        activity.article.setMenuId(menu.getMenuId());
        activity.menuName.setText(menu.getMenuName());
    }

    static void onActionClicked(WriteActivity activity, View view) {
        activity.save();
    }

    static void onViewClicked(WriteActivity activity, View view) {
        activity.handleClick(view);
    }

    static void runAction(WriteActivity activity) {
        activity.save();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The article placed by newInstance; fromDraft and edit decide in onViewCreated whether it
        // is reloaded from the server.
        article = args.getParcelable(ARG_ARTICLE);
        fromDraft = args.getBoolean(ARG_FROM_DRAFT);
        edit = args.getBoolean(ARG_EDIT);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, which is why the inflate-params lint warning is suppressed.
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuName = (TextView) view.findViewById(R.id.menu_name);
        subjectInput = (EditText) view.findViewById(R.id.write_subject);
        bodyInput = (EditText) view.findViewById(R.id.write_body);
        attachmentsLayout = (ViewGroup) view.findViewById(R.id.write_attachments);
        // One listener serves back, both attach buttons and the board name; handleClick tells them
        // apart by view id.
        View.OnClickListener clickListener = WriteViewClickListener.create(this);
        view.findViewById(R.id.back).setOnClickListener(clickListener);
        view.findViewById(R.id.write_attach_image).setOnClickListener(clickListener);
        view.findViewById(R.id.write_attach_video).setOnClickListener(clickListener);
        menuName.setOnClickListener(clickListener);
        view.findViewById(R.id.write_save).setOnClickListener(WriteActionClickListener.create(this));
        if (!GlinkSdk.isGlinkMode()) {
            // The video host is picked now, so it is known by the time a video is attached.
            ChunkedUploader.selectRandomVideoApi(getContext());
        }
        // Only an edit of an existing article that did not come from a draft is reloaded; new
        // articles and drafts use the contents they were given.
        if (edit && !article.isNew() && !fromDraft) {
            loadArticle();
        } else {
            fill(article.getSubject(), article.getContentList());
            loadMenuName();
        }
    }

    /**
     * An edit starts from the saved article: its board, subject and body.
     */
    private void loadArticle() {
        CafeRequests.getArticleRequest(article.getArticleId()).showProgress(true).execute(getContext(), new RequestListener<ConnectionModels.Article2>() {
            @Override
            public void onSuccess(ConnectionModels.Article2 response) {
                // The server's board replaces the passed one, and its name comes with the
                // response, so no menu lookup is needed.
                article.setMenuId(response.menuId);
                menuName.setText(response.menuName);
                fill(response.subject, response.getContents());
            }

            @Override
            public void onFailure(PlugError error) {
                // On failure the form stays empty and only the error message is shown.
                AlertDialogFragment.newMessageBuilder(getContext(), error.errorMessage).show();
            }
        });
    }

    private void loadMenuName() {
        // -1 stands for no board chosen, and save refuses it too.
        if (article.getMenuId() == -1) {
            return;
        }
        ApiCache.menusRequest.execute(getContext(), new RequestListener<Responses.MenusResponse>() {
            @Override
            public void onSuccess(Responses.MenusResponse response) {
                // Scans the whole list for the matching id; with no match the name field keeps
                // what it already showed.
                for (Menu menu : response.menus) {
                    if (menu.getMenuId() == article.getMenuId()) {
                        menuName.setText(menu.getMenuName());
                    }
                }
            }
        });
    }

    private void fill(String subject, List<Content> contents) {
        subjectInput.setText(subject);
        StringBuilder body = new StringBuilder();
        if (contents != null) {
            for (Content content : contents) {
                if (content instanceof Text) {
                    // Text parts are joined by newlines, so parts a and b become a, newline, b;
                    // attachments never go into the body text.
                    body.append(body.length() == 0 ? "" : "\n").append(((Text) content).getText());
                }
            }
        }
        bodyInput.setText(body);
        attachments.clear();
        // The form is rebuilt from the contents, replacing earlier attachments; the converter
        // turns the non-text parts into attachments.
        attachments.addAll(AttachmentConverter.toAttachments(contents));
        refresh();
        // A draft handed in by the game may carry files that are not uploaded yet.
        for (Attachment attachment : new ArrayList<>(attachments)) {
            // The loop runs over a copy because upload can remove a failed attachment from the
            // list right away. Only local files not yet uploaded are sent, so attachments already
            // on the server are kept as they are.
            if (!attachment.isUploaded() && attachment.getLocalUri() != null) {
                upload(attachment);
            }
        }
    }

    private void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            handleBack();
        } else if (id == R.id.menu_name) {
            MenuHelper.loadMenus(getContext(), article.getMenuId(), MenuSelectListener.create(this));
        } else if (id == R.id.write_attach_image) {
            // When the permission is missing, this tap only asks for it and picks nothing.
            if (checkStoragePermission()) {
                ImagePicker.pick(GlinkSdk.getActivity(), "image/*", AttachmentUriListener.create(this, null, attachments));
            }
        } else if (id == R.id.write_attach_video) {
            if (checkStoragePermission()) {
                // A video is always appended as a new attachment and starts uploading straight
                // away.
                ImagePicker.pick(GlinkSdk.getActivity(), "video/*", uri -> {
                    VideoAttachment video = new VideoAttachment(uri);
                    attachments.add(video);
                    refresh();
                    upload(video);
                });
            }
        } else if (view.getTag(R.id.write_attachments) instanceof Attachment) {
            // A tapped thumbnail is taken out of the article.
            attachments.remove(view.getTag(R.id.write_attachments));
            refresh();
        }
    }

    private boolean checkStoragePermission() {
        // The same read permission is checked for both images and videos.
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (PermissionChecker.hasPermissions(GlinkSdk.getActivity(), new String[]{permission})) {
            return true;
        }
        // requestPermission shows the explanation only when the user has refused before.
        PermissionChecker.requestPermission(GlinkSdk.getActivity(), permission, resolveString(R.string.essential_permission), STORAGE_PERMISSION_REQUEST);
        return false;
    }

    /**
     * attachment is the picked image's slot in selectedList to replace, or null to add a new one.
     */
    private void attachImage(ImageAttachment attachment, List selectedList, Uri uri) {
        ImageAttachment image = new ImageAttachment(uri);
        // indexOf compares with equals; a slot no longer in the list is treated like null, and the
        // new image is appended.
        int index = attachment == null ? -1 : selectedList.indexOf(attachment);
        if (index == -1) {
            selectedList.add(image);
        } else {
            selectedList.set(index, image);
        }
        // Redrawn before the upload starts, so the new attachment appears at once while it
        // uploads.
        refresh();
        upload(image);
    }

    /**
     * Shows one thumbnail per attachment; tapping one removes it.
     */
    public void refresh() {
        // Every call rebuilds all thumbnails from scratch, so a removed attachment is simply not
        // drawn again.
        attachmentsLayout.removeAllViews();
        // Each thumbnail is a square whose side is the write_attachment_size dimension.
        int size = getResources().getDimensionPixelSize(R.dimen.write_attachment_size);
        for (Attachment attachment : attachments) {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setBackgroundResource(R.color.gray4);
            // A keyed tag: Glide keeps its request in the plain tag.
            thumbnail.setTag(R.id.write_attachments, attachment);
            // This is the same click listener the buttons use; handleClick's keyed-tag branch is
            // what removes the tapped attachment.
            thumbnail.setOnClickListener(WriteViewClickListener.create(this));
            attachmentsLayout.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            // An uploaded video shows its server logo image and an image shows its viewer Uri.
            // Anything else, including a video still uploading, shows its local Uri.
            Object source = attachment instanceof VideoAttachment && attachment.isUploaded()
                    ? ((VideoAttachment) attachment).getArticlelogoImage()
                    : attachment instanceof ImageAttachment ? ((ImageAttachment) attachment).getViewerImageUri() : attachment.getLocalUri();
            Glide.with(getContext()).load(source).into(thumbnail);
        }
    }

    private void upload(final Attachment attachment) {
        // Counted before anything can fail, so both the success path and onUploadFailed have a
        // count to take back.
        uploading++;
        final File file = toFile(getContext(), attachment.getLocalUri());
        // An unreadable Uri fails at once, removing the attachment before any request is sent.
        if (file == null) {
            onUploadFailed(attachment, null);
            return;
        }
        if (attachment instanceof ImageAttachment) {
            uploadImage((ImageAttachment) attachment, file);
        } else {
            uploadVideo((VideoAttachment) attachment, file);
        }
    }

    private void uploadImage(final ImageAttachment image, final File file) {
        // No progress dialog, so the user can keep writing while the image uploads.
        uploadPhoto(getContext(), file, false, new PhotoCallback() {
            @Override
            public void onUploaded(String url, int width, int height, boolean gif) {
                // Stores the server url, size and GIF flag, then goes through the shared
                // completion path.
                image.setUploaded(url, width, height, gif);
                WriteActivity.this.onUploaded();
            }

            @Override
            public void onFailure(PlugError error) {
                onUploadFailed(image, error);
            }
        });
    }

    /** Where an uploaded photo landed, or why it did not. */
    public interface PhotoCallback {
        void onUploaded(String url, int width, int height, boolean gif);

        void onFailure(PlugError error);
    }

    /** Uploads a photo the way the mode does: attach auth then upload, or a photo key then upload. */
    public static void uploadPhoto(final Context context, final File file, final boolean showProgress, final PhotoCallback callback) {
        // Glink mode first gets an attach auth and uploads with it, while the other mode first
        // gets a photo upload key. A failure at either step reaches the same onFailure.
        if (GlinkSdk.isGlinkMode()) {
            CafeApi.getAttachAuth().showProgress(showProgress).execute(context, new RequestListener<Responses.AttachAuthResponse>() {
                @Override
                public void onSuccess(Responses.AttachAuthResponse auth) {
                    CafeApi.uploadImage(auth, file).showProgress(showProgress).execute(context, new RequestListener<Responses.AttachImageResponse>() {
                        @Override
                        public void onSuccess(Responses.AttachImageResponse response) {
                            // In this mode a GIF is recognised only by a url ending in .gif,
                            // compared in lower case, so A.GIF counts.
                            callback.onUploaded(response.url, response.width, response.height, response.url.toLowerCase().endsWith(".gif"));
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            callback.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(PlugError error) {
                    callback.onFailure(error);
                }
            });
        } else {
            CafeRequests.getPhotoUploadKeyRequest().showProgress(showProgress).execute(context, new RequestListener<Responses.PhotoUploadKeyResponse>() {
                @Override
                public void onSuccess(Responses.PhotoUploadKeyResponse key) {
                    CafeRequests.uploadPhotoWithKey(key, file).showProgress(showProgress).execute(context, new RequestListener<ConnectionModels.UploadResponse>() {
                        @Override
                        public void onSuccess(ConnectionModels.UploadResponse response) {
                            // Here more than one animation frame marks a GIF, so an animatedCnt of
                            // 1 is still a plain image.
                            callback.onUploaded(response.url, response.width, response.height, response.animatedCnt > 1);
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            callback.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(PlugError error) {
                    callback.onFailure(error);
                }
            });
        }
    }

    private void uploadVideo(final VideoAttachment video, final File file) {
        // Glink mode sends the whole movie in one request after the attach auth; the other mode
        // goes through ChunkedUploader.
        if (GlinkSdk.isGlinkMode()) {
            CafeApi.getAttachAuth().execute(getContext(), new RequestListener<Responses.AttachAuthResponse>() {
                @Override
                public void onSuccess(Responses.AttachAuthResponse auth) {
                    CafeApi.uploadMovie(auth, file).execute(getContext(), new RequestListener<Responses.AttachMovieResponse>() {
                        @Override
                        public void onSuccess(Responses.AttachMovieResponse response) {
                            video.setUploaded(response.vid, response.logoImage);
                            onUploaded();
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            onUploadFailed(video, error);
                        }
                    });
                }

                @Override
                public void onFailure(PlugError error) {
                    onUploadFailed(video, error);
                }
            });
            // Returns so the chunked path below is not started as well.
            return;
        }
        final ChunkedUploader uploader = ChunkedUploader.newInstance();
        uploader.setListener(new ChunkedUploader.UploadListener() {
            // Progress is ignored, so the thumbnail shows no upload progress.
            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onError(Response response, PlugError error, Request request) {
                onUploadFailed(video, error);
            }

            @Override
            public void onComplete(Response response, Request request) {
                // The completion response is cast to the logo upload type; its data holds the
                // video id and the logo image that the save and the thumbnail use.
                UploadApi.LogoUploadResponse logo = (UploadApi.LogoUploadResponse) response;
                video.setUploaded(logo.data.videoId, logo.data.logoImage);
                onUploaded();
            }
        });
        // Starting asks for an upload key, and the file itself is sent with that key from the
        // success callback.
        Request request = uploader.startUpload(getContext(), file, new RequestListener<UploadApi.UploadKeyResponse>() {
            @Override
            public void onSuccess(UploadApi.UploadKeyResponse response) {
                uploader.uploadFile(getContext(), response.key);
            }

            @Override
            public void onFailure(PlugError error) {
                onUploadFailed(video, error);
            }
        });
        if (request == null) {
            // No video host yet: selection has started, and the user can attach again.
            onUploadFailed(video, null);
        } else {
            ChunkedUploader.resumeNextQueued(getContext());
        }
    }

    private void onUploaded() {
        // Decrements first, then posts a thumbnail refresh so the uploaded state shows, such as a
        // video's logo image.
        uploading--;
        post(WriteRefreshTask.create(this));
        // The deferred save runs only after the last running upload. With two uploads and a save
        // tapped meanwhile, the first completion leaves 1 and waits, and the second reaches 0 and
        // posts the save.
        if (uploading == 0 && saveRequested) {
            saveRequested = false;
            // Posted rather than called, so it runs after this callback returns; save then checks
            // the board and subject again.
            post(WriteRunnable.create(this));
        }
    }

    /**
     * A failed attachment is dropped from the article, and a waiting save is not sent.
     */
    private void onUploadFailed(Attachment attachment, PlugError error) {
        attachments.remove(attachment);
        uploading--;
        // With the flag cleared, a later successful upload does not send the save, and the user
        // has to tap save again.
        saveRequested = false;
        refresh();
        AlertDialogFragment.newMessageBuilder(getContext(), error != null && !TextUtils.isEmpty(error.errorMessage)
                ? error.errorMessage : resolveString(R.string.write_upload_failed)).show();
    }

    /**
     * A picked content Uri is copied to the cache, because the upload sends a File.
     */
    public static File toFile(Context context, Uri uri) {
        // A null Uri gives null, which upload reports as a failure.
        if (uri == null) {
            return null;
        }
        // File and scheme-less Uris are used in place rather than copied, and a path that does not
        // exist gives null.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }
        // getName keeps only the part after the last slash, and the millisecond prefix keeps two
        // picks with the same name from writing to one file.
        String name = uri.getLastPathSegment() == null ? "attachment" : new File(uri.getLastPathSegment()).getName();
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        // Both streams are closed on every exit, the early null return included.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies 8 KiB at a time until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private void save() {
        String subject = subjectInput.getText().toString();
        // Checks run in order: board, then subject, then running uploads; the first one that fails
        // stops the save.
        if (article.getMenuId() == -1) {
            AlertDialogFragment.newMessageBuilder(getContext(), resolveString(R.string.write_select_board)).show();
            return;
        }
        // A subject of only spaces counts as empty, but a subject that passes is stored untrimmed.
        if (TextUtils.isEmpty(subject.trim())) {
            AlertDialogFragment.newMessageBuilder(getContext(), resolveString(R.string.write_subject_empty)).show();
            return;
        }
        // Defers rather than refusing: onUploaded calls save again once the count reaches 0.
        if (uploading > 0) {
            saveRequested = true;
            return;
        }
        article.setSubject(subject);
        List<Content> contents = article.getContentList();
        // The list from getContentList is cleared and refilled with one Text holding the whole
        // body, if it is not empty, followed by every attachment in list order.
        contents.clear();
        if (bodyInput.length() > 0) {
            contents.add(new Text(bodyInput.getText().toString()));
        }
        contents.addAll(attachments);
        // Shows progress and checks the network first. Success closes the screen, while failure
        // keeps it open and shows the server's message.
        CafeApi.saveArticle(article).showProgress(true).checkNetworkConnected(true).execute(getContext(), new RequestListener<Responses.SaveArticleResponse>() {
            @Override
            public void onSuccess(Responses.SaveArticleResponse response) {
                close();
            }

            @Override
            public void onFailure(PlugError error) {
                AlertDialogFragment.newMessageBuilder(getContext(), error.errorMessage).show();
            }
        });
    }

    /**
     * Back asks before throwing away what was typed or attached.
     */
    public void handleBack() {
        // With nothing typed and nothing attached, the screen closes at once without asking.
        if (subjectInput.length() == 0 && bodyInput.length() == 0 && attachments.isEmpty()) {
            close();
            return;
        }
        AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(R.string.write_cancel_confirm))
                .setListener(new AlertDialogFragment.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        // Only the positive button closes; dismissing the dialog any other way
                        // keeps the screen open.
                        close();
                    }
                }).show();
    }

    /**
     * The host activity's result, handed on by the SDK's lifecycle fragment: a picked file.
     */
    public void onEvent(ActivityResultEvents.ActivityResultEvent event) {
        // The boolean result is ignored, because results with other request codes are simply not
        // the picker's.
        ImagePicker.onActivityResult(event.requestCode, event.resultCode, event.data);
    }

    private void close() {
        // Drops a pending pick so that a result arriving after close calls no callback into this
        // screen.
        ImagePicker.clear(getContext());
        hideInputMethod();
        PlugFragmentManager.getInstance().remove(this);
    }
}
