package com.naver.plug.moot.ui.article.view.poll;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;
import com.naver.plug.moot.ui.write.model.MootPoll;

/**
 * Binds a poll of a post body: its title and one row per subject with its vote count. A tap on a
 * row votes for that subject, or withdraws the reader's vote.
 */
public class PollHolder {
    private final TextView title;
    private final ViewGroup subjects;
    private ArticleFragment fragment;
    private MootPoll poll;
    private ArticleViewData article;
    private PollListener listener;

    public PollHolder(View view) {
        title = (TextView) view.findViewById(R.id.subject);
        subjects = (ViewGroup) view.findViewById(R.id.poll_subjects);
    }

    public void bind(ArticleFragment fragment, MootPoll poll, ArticleViewData article, PollListener listener) {
        this.fragment = fragment;
        this.poll = poll;
        this.article = article;
        this.listener = listener;
        if (fragment == null) {
            return;
        }

        final Post.Content.Poll content = poll.poll;
        title.setText(content.getTitle());
        subjects.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(subjects.getContext());
        for (final Post.Content.Poll.Subject subject : content.getSubjects()) {
            TextView row = (TextView) inflater.inflate(R.layout.item_article_vote_subject, subjects, false);
            boolean voted = content.isMyVote(subject.getSubjectNo());
            row.setText((voted ? "\u2713 " : "") + subject.getText() + "  " + subject.getVoteCount());
            row.setTypeface(null, voted ? Typeface.BOLD : Typeface.NORMAL);
            row.setActivated(voted);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PollHolder.this.listener != null) {
                        PollHolder.this.listener.submitPoll(PollHolder.this, !content.isMyVote(subject.getSubjectNo()),
                                PollHolder.this.poll.contentNo, content, subject);
                    }
                }
            });
            subjects.addView(row);
        }
    }

    /**
     * Once a vote is applied to the poll, shows the new counts.
     */
    public final Callback callback = (fragment, postId, poll, subject) -> bind(fragment, this.poll, article, listener);

    /**
     * Told once a vote has been applied to the poll.
     */
    public interface Callback {
        void onVote(ArticleFragment fragment, long postId, Post.Content.Poll poll, Post.Content.Poll.Subject subject);
    }
}
