/*
 * Edits a lounge post inside the SDK's fragment stack. The arguments give the WritingArticle and
 * the draft and edit flags. Building the view loads the writable boards, then either fetches the
 * saved post (editing an existing post that is not from a draft) or fills the form from the
 * article's own content. Attaching a photo or video checks the storage permission, then runs
 * ImagePicker, whose result arrives through onEvent. save validates the form and copies each
 * attachment to a local file. It then builds a Post of text, kept blocks and media in that order,
 * and runs it through a MootStepwiseTaskService. posting is non-null while that runs.
 */
package com.naver.plug.moot.ui.write;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.ImagePicker;
import com.naver.plug.cafe.ui.write.PermissionChecker;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.AttachmentConverter;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.CallbackUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.ui.board.BoardMenus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The lounge post writer: board picker, title, body, photo and video attachments. Saving runs the
 * posting steps (photo upload, video upload, then the post itself) and closes the writer when the
 * post is saved.
 */
public class WriteActivity extends ErrorViewFragment {
    private static final String ARG_ARTICLE = "com.naver.glink.ARG_WRITING_ARTICLE";
    private static final String ARG_FROM_DRAFT = "com.naver.glink.ARG_FROM_DRAFT";
    private static final String ARG_EDIT = "com.naver.glink.ARG_EDIT";
    /**
     * Request code matched in the permission onEvent, so that only this screen's request is
     * handled there.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 8093;

    private WritingArticle article;
    private boolean fromDraft;
    private boolean edit;
    /**
     * The list order is the order of the media blocks, after the text, in the saved post.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Blocks of the edited post other than its text, kept as they are.
     */
    private final List<Post.Content> keptContents = new ArrayList<>();
    private List<Board> boards = new ArrayList<>();
    /**
     * Non-null while a posting runs. save ignores taps and back cancels while it is set, and every
     * listener callback clears it.
     */
    private MootStepwiseTaskService posting;
    /**
     * Set while a permission answer is awaited; permission events are ignored while it is null.
     */
    private CallbackUtil.BooleanCallback permissionCallback;
    /**
     * Remembers which button started the pick across the permission round trip.
     */
    private boolean attachVideo;

    private TextView menuName;
    private EditText subjectInput;
    private EditText bodyInput;
    private ViewGroup attachmentsLayout;
    private TextView saveButton;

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

    static void _onClick(WriteActivity activity, View view) {
        int id = view.getId();
        // Back, save and the board label are told apart by id; thumbnails have none of these ids
        // and fall through to the tag check.
        if (id == R.id.back) {
            activity.handleBack();
        } else if (id == R.id.menu_name) {
            // The chosen board's number, cast to int, becomes the article's menu id, and its name
            // becomes the label's text.
            BoardMenus.showBoardMenu(activity.getContext(), activity.boards, activity.article.getMenuId(), board -> {
                activity.article.setMenuId((int) board.getBoardNo());
                activity.menuName.setText(board.getBoardName());
            });
        } else if (id == R.id.write_save) {
            activity.save();
        } else if (view.getTag(R.id.write_attachments) instanceof Attachment) {
            // A tapped thumbnail is taken out of the post.
            activity.attachments.remove(view.getTag(R.id.write_attachments));
            activity.refresh();
        }
    }

    /**
     * Picking a file needs the storage permission; the pick starts once it is granted.
     */
    static void _onClickAttach(WriteActivity activity, View view) {
        activity.attachVideo = view.getId() == R.id.write_attach_video;
        // The callback is stored before checking, so a later permission event finds it. On the
        // already-granted path, _onPermissionResult clears it at once.
        activity.permissionCallback = PermissionResultListener.create(activity);
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // If the permission is already granted, the pick starts right away without a request.
        if (PermissionChecker.hasPermissions(GlinkSdk.getActivity(), new String[]{permission})) {
            _onPermissionResult(activity, true);
        } else {
            PermissionChecker.requestPermission(GlinkSdk.getActivity(), permission,
                    activity.resolveString(R.string.essential_permission), STORAGE_PERMISSION_REQUEST);
        }
    }

    static void _onPermissionResult(WriteActivity activity, boolean granted) {
        activity.permissionCallback = null;
        if (!granted) {
            return;
        }
        if (activity.attachVideo) {
            // A picked video is always appended as a new VideoAttachment.
            ImagePicker.pick(GlinkSdk.getActivity(), "video/*", uri -> {
                activity.attachments.add(new VideoAttachment(uri));
                activity.refresh();
            });
        } else {
            // The null slot makes _attachImage append the picked image.
            ImagePicker.pick(GlinkSdk.getActivity(), "image/*", ImageAttachListener.create(activity, null, activity.attachments));
        }
    }

    /**
     * attachment is the picked image's slot in images to replace, or null to add a new one.
     */
    static void _attachImage(WriteActivity activity, ImageAttachment attachment, List images, Uri uri) {
        ImageAttachment image = new ImageAttachment(uri);
        // The slot is found with indexOf, so a slot that is no longer in the list is appended too.
        // Replacing B in [A, B] gives [A, new], while a missing or null slot gives [A, B, new].
        int index = attachment == null ? -1 : images.indexOf(attachment);
        if (index == -1) {
            images.add(image);
        } else {
            images.set(index, image);
        }
        activity.refresh();
    }

    /**
     * The boards open for writing; the chosen one's name is shown.
     */
    static void _onResponse(WriteActivity activity, MootResponses.MootBoards response) {
        // Null data leaves an empty board list. The label changes only when a board matches the
        // article's menu id, and if several match, the last one's name stays.
        activity.boards = response.data == null ? new ArrayList<Board>() : response.data;
        for (Board board : activity.boards) {
            if (board.getBoardNo() == activity.article.getMenuId()) {
                activity.menuName.setText(board.getBoardName());
            }
        }
    }

    /**
     * An edit starts from the saved post: its title, its text and its other blocks.
     */
    static void _onResponse(WriteActivity activity, MootResponses.MootBoardPostResponse response) {
        // With no post data, the form is left as it is.
        if (response.data == null) {
            return;
        }
        activity.subjectInput.setText(response.data.getTitle());
        StringBuilder body = new StringBuilder();
        // Cleared first so that a second response does not add the same blocks twice.
        activity.keptContents.clear();
        if (response.data.getContents() != null) {
            for (Post.Content content : response.data.getContents()) {
                if (content.getContentType() == Post.Content.TYPE.TEXT) {
                    // Text blocks are joined by newlines: "a" and "b" give "a\nb". A TEXT block's
                    // content is cast to Post.Content.Text.
                    body.append(body.length() == 0 ? "" : "\n").append(((Post.Content.Text) content.getContent()).getText());
                } else {
                    // Non-text blocks are not shown as thumbnails, so they cannot be removed here;
                    // save sends them again right after the text.
                    activity.keptContents.add(content);
                }
            }
        }
        activity.bodyInput.setText(body);
    }

    static void _onPostError(WriteActivity activity, PlugError error) {
        activity.showError(error);
    }

    static void _onErrorResponse(PlugError error) {
        // The toast appears only when the SDK context exists and the error carries a non-empty
        // message; otherwise nothing is shown.
        if (GlinkSdk.getContext() != null && error != null && !TextUtils.isEmpty(error.errorMessage)) {
            Toast.makeText(GlinkSdk.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reads the bundle that newInstance always sets.
        article = args.getParcelable(ARG_ARTICLE);
        fromDraft = args.getBoolean(ARG_FROM_DRAFT);
        edit = args.getBoolean(ARG_EDIT);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuName = (TextView) view.findViewById(R.id.menu_name);
        subjectInput = (EditText) view.findViewById(R.id.write_subject);
        bodyInput = (EditText) view.findViewById(R.id.write_body);
        attachmentsLayout = (ViewGroup) view.findViewById(R.id.write_attachments);
        saveButton = (TextView) view.findViewById(R.id.write_save);
        View.OnClickListener clickListener = ViewClickListener.create(this);
        view.findViewById(R.id.back).setOnClickListener(clickListener);
        view.findViewById(R.id.write_save).setOnClickListener(clickListener);
        menuName.setOnClickListener(clickListener);
        view.findViewById(R.id.write_attach_image).setOnClickListener(AttachClickListener.create(this));
        view.findViewById(R.id.write_attach_video).setOnClickListener(AttachClickListener.create(this));

        // Boards are requested every time the view is built, and their failures go to the shared
        // error listener.
        MootApi.getBoards(BoardsResponseListener.create(this), SharedErrorListener.getInstance());
        // Only an edit of an existing post that is not from a draft loads the saved copy. New
        // posts, drafts and non-edits use the article that was handed in.
        if (edit && !article.isNew() && !fromDraft) {
            MootApi.getPost(GlinkSdk.getConfig().getLoungeNo(), article.getMenuId(), article.getArticleId(),
                    PostResponseListener.create(this), PostErrorListener.create(this));
        } else {
            // A draft handed in by the game: its subject, text and files.
            subjectInput.setText(article.getSubject());
            StringBuilder body = new StringBuilder();
            for (Content content : article.getContentList()) {
                if (content instanceof Text) {
                    body.append(body.length() == 0 ? "" : "\n").append(((Text) content).getText());
                }
            }
            bodyInput.setText(body);
            // In this path keptContents stays empty, and every file in the article becomes an
            // attachment.
            attachments.addAll(AttachmentConverter.toAttachments(article.getContentList()));
            refresh();
        }
    }

    /**
     * Shows one thumbnail per attachment; tapping one removes it.
     */
    private void refresh() {
        // All thumbnails are rebuilt from the list on each call, so the list is the only state to
        // change.
        attachmentsLayout.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.write_attachment_size);
        for (Attachment attachment : attachments) {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setBackgroundResource(R.color.gray4);
            // A keyed tag: Glide keeps its own request in the plain tag of the view it loads into.
            thumbnail.setTag(R.id.write_attachments, attachment);
            // Thumbnails share the click handler of back and save, which finds the attachment
            // through the keyed tag.
            thumbnail.setOnClickListener(ViewClickListener.create(this));
            attachmentsLayout.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            Glide.with(getContext()).load(attachment.getLocalUri()).into(thumbnail);
        }
    }

    /**
     * A picked content Uri is copied to the cache, because the uploads send a file.
     */
    private File toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // File URIs and URIs without a scheme are used in place, and a path that does not exist
        // gives null.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }
        // Only the last path component is kept, prefixed with the current milliseconds, as in
        // "<millis>_name", so two picks with the same name get different cache files.
        String name = uri.getLastPathSegment() == null ? "attachment" : new File(uri.getLastPathSegment()).getName();
        File file = new File(getContext().getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                // With no stream to read, no file is returned.
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            // A failed copy returns null, which save treats as a failed upload.
            return null;
        }
    }

    private void save() {
        String subject = subjectInput.getText().toString();
        // A menu id of -1 means no board has been chosen yet.
        if (article.getMenuId() == -1) {
            AlertDialogFragment.newMessageBuilder(getContext(), resolveString(R.string.write_select_board)).show();
            return;
        }
        // A subject of only spaces is refused, but the title is saved untrimmed.
        if (TextUtils.isEmpty(subject.trim())) {
            AlertDialogFragment.newMessageBuilder(getContext(), resolveString(R.string.write_subject_empty)).show();
            return;
        }
        // Checked after validation, so a tap during a running posting does nothing and shows no
        // alert.
        if (posting != null) {
            return;
        }

        Post post = new Post();
        post.setLoungeNo(GlinkSdk.getConfig().getLoungeNo());
        post.setBoardNo(article.getMenuId());
        // The post number is set only when editing an existing post; without it, the post is saved
        // as new.
        if (edit && !article.isNew()) {
            post.setPostNo(article.getArticleId());
        }
        post.setTitle(subject);
        List<Post.Content> contents = new ArrayList<>();
        // The body goes in untrimmed, as one text block, and only when it is not empty.
        if (bodyInput.length() > 0) {
            contents.add(new Post.Content(Post.Content.TYPE.TEXT, new Post.Content.Text(bodyInput.getText().toString())));
        }
        contents.addAll(keptContents);
        for (Attachment attachment : attachments) {
            File file = toFile(attachment.getLocalUri());
            // The first attachment that cannot be made a file is dropped, the thumbnails are
            // redrawn, the user is told, and nothing is posted. The return right after the removal
            // ends the loop.
            if (file == null) {
                attachments.remove(attachment);
                refresh();
                AlertDialogFragment.newMessageBuilder(getContext(), resolveString(R.string.write_upload_failed)).show();
                return;
            }
            if (attachment instanceof VideoAttachment) {
                // Media blocks hold local file paths; the service's steps upload them before
                // saving the post.
                contents.add(new Post.VideoContent(new Post.Content.Video(file.getAbsolutePath())));
            } else {
                contents.add(new Post.PhotoContent(new Post.Content.Photo(file.getAbsolutePath())));
            }
        }
        post.setContents(contents);

        // Loading stays shown until one of the listener callbacks hides it.
        showLoading();
        posting = new MootStepwiseTaskService(post, String.valueOf(LoginSession.getUserNo()), new MootStepwiseTaskService.PostingListener() {
            @Override
            public void onProgress(int percent) {
                // The save button shows the progress, such as "40%", until a failure or cancel
                // puts its label back.
                saveButton.setText(percent + "%");
            }

            @Override
            public void onPosted(Post saved) {
                posting = null;
                hideLoading();
                // The saved post's number is cast to int for the notifier, and the writer then
                // closes.
                RecordNotifier.notifyChanged((int) saved.getPostNo());
                close();
            }

            @Override
            public void onFailed(String message) {
                posting = null;
                saveButton.setText(R.string.cafe1_save);
                hideLoading();
                // The service's message is shown when it is not empty, and the generic
                // upload-failed text otherwise.
                AlertDialogFragment.newMessageBuilder(getContext(), !TextUtils.isEmpty(message)
                        ? message : resolveString(R.string.write_upload_failed)).show();
            }

            @Override
            public void onCancelled() {
                posting = null;
                saveButton.setText(R.string.cafe1_save);
                hideLoading();
            }
        });
        // Started only after being assigned, so callbacks that clear posting always act on this
        // run.
        posting.start();
    }

    /**
     * Back stops a posting in progress, and asks before throwing away what was typed or attached.
     */
    public void handleBack() {
        // Back during a posting only cancels it. Once onCancelled clears posting, a later back is
        // handled normally.
        if (posting != null) {
            posting.cancel();
            return;
        }
        // Kept blocks from an edited post do not count, so a form with no subject, body or
        // attachments closes without asking.
        if (subjectInput.length() == 0 && bodyInput.length() == 0 && attachments.isEmpty()) {
            close();
            return;
        }
        AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(R.string.write_cancel_confirm))
                .setListener(new AlertDialogFragment.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        close();
                    }
                }).show();
    }

    /**
     * The host activity's result, handed on by the SDK's lifecycle fragment: a picked file.
     */
    public void onEvent(ActivityResultEvents.ActivityResultEvent event) {
        // Every activity result is forwarded to ImagePicker with its request code, result code and
        // data.
        ImagePicker.onActivityResult(event.requestCode, event.resultCode, event.data);
    }

    public void onEvent(ActivityResultEvents.PermissionResultEvent event) {
        if (event.requestCode == STORAGE_PERMISSION_REQUEST && permissionCallback != null) {
            // The permission counts as granted only with at least one result and every result
            // granted; an empty or null array counts as denied.
            boolean granted = event.grantResults != null && event.grantResults.length > 0;
            for (int i = 0; event.grantResults != null && i < event.grantResults.length; i++) {
                granted &= event.grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            permissionCallback.onResult(granted);
        }
    }

    private void close() {
        // Clears the picker's state and hides the keyboard before the fragment is removed.
        ImagePicker.clear(getContext());
        hideInputMethod();
        PlugFragmentManager.getInstance().remove(this);
    }
}
