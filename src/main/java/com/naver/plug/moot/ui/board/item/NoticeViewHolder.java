/*
 * Caches the views of a pinned-notice row and fills them from a Post. The constructor looks up the
 * type label, subject and close button once; bindNotice then sets a fixed background color, the
 * pin-to-top label and the post title, and installs click listeners on the close button and the
 * whole row.
 */
package com.naver.plug.moot.ui.board.item;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.moot.model.Post.Post;

public class NoticeViewHolder {
  private final View rootView;
  private final TextView noticeType;
  private final TextView noticeSubject;
  private final View closeButton;

  /**
   * If view lacks any of these ids the field is null and bindNotice fails with a
   * NullPointerException.
   */
  public NoticeViewHolder(View view) {
    rootView = view;
    noticeType = (TextView) view.findViewById(R.id.notice_type);
    noticeSubject = (TextView) view.findViewById(R.id.notice_subject);
    closeButton = view.findViewById(R.id.header_notice_close);
  }

  public void bindNotice(Context context, Post post) {
    rootView.setBackgroundColor(Color.parseColor("#f8f8f8"));
    noticeType.setText(context.getResources().getString(R.string.pin_to_top));
    noticeSubject.setText(post.getTitle());
    closeButton.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
      }
    });
    rootView.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
      }
    });
  }
}
