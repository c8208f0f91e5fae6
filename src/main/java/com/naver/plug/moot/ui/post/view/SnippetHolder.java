/*
 * Fills a link-preview card with a snippet's image, title, description and domain, and makes the
 * whole card clickable through SnippetClickListener. Each bind replaces the card's previous
 * listener, so a reused holder reports the snippet it was last bound to.
 */
package com.naver.plug.moot.ui.post.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.image.GlideImageLoader;
import com.naver.plug.moot.model.Post.Post;

public class SnippetHolder {
    private View itemView;
    private ImageView image;
    private TextView title;
    private TextView subTitle;
    private TextView domain;


    public SnippetHolder(View itemView) {
        this.itemView = itemView;
        image = (ImageView) itemView.findViewById(R.id.snippet_image_view);
        title = (TextView) itemView.findViewById(R.id.snippet_title);
        subTitle = (TextView) itemView.findViewById(R.id.snippet_sub_title);
        domain = (TextView) itemView.findViewById(R.id.snippet_domain);
    }

    public void bind(Post.Content.Snippet data, SnippetClickCallback listener) {
        itemView.setOnClickListener(SnippetClickListener.create(listener, data));
        GlideImageLoader.loadImage(image, data.getImage());
        title.setText(data.getTitle());

        subTitle.setText(data.getDescription());

        domain.setText(data.getDomain());
    }

    /**
     * Receives the snippet whose card was tapped; bind may be given a null callback, since the
     * listener checks for it.
     */
    public interface SnippetClickCallback {
        void onSnippetClick(Post.Content.Snippet snippet);
    }
}
