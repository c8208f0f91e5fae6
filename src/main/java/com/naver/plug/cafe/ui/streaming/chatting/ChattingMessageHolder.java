/*
 * Holds the avatar and text views of one chat row and fills them from a ChattingMessage: bind
 * picks the avatar by message type and deleted state, and buildText turns the message into colored
 * text.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;

class ChattingMessageHolder {
    private final ImageView profileImage;
    private final TextView contents;

    ChattingMessageHolder(View v) {
        profileImage = (ImageView) v.findViewById(R.id.chatting_profile_image);
        contents = (TextView) v.findViewById(R.id.chatting_contents);
    }

    /**
     * Returns an empty string when the type matches none of the cases.
     */
    private CharSequence buildText(ChattingMessage m) {
        CharSequence cs = "";

        switch (m.getType()) {
            case TEXT:
                // A deleted text message shows only the deleted-message string, hiding the author
                // and the contents.
                if (m.deleted) {
                    cs = new SpannableStringBuilder(GlinkSdk.getString(R.string.delete_message));
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#747474"));
                    ((SpannableStringBuilder)cs).setSpan(span, 0, cs.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                }

                // A null nickname becomes empty, so the line then starts with the space.
                String nickName = m.nickName != null ? m.nickName : "";
                // The whole line is white, then a second span recolors only the nickname range:
                // with a 5-character nickname it covers indices 0 to 4 and leaves the space and
                // contents white. The nickname color depends on m.own.
                cs = new SpannableStringBuilder(nickName + " " + m.contents);
                ((SpannableStringBuilder)cs).setSpan(new ForegroundColorSpan(Color.WHITE), 0, cs.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder)cs).setSpan(
                        new ForegroundColorSpan(m.own ? Color.parseColor("#32cc42") : Color.parseColor("#999999")), 0, nickName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case REACTION:
                // The reaction string is formatted with the message contents as its argument.
                cs = new SpannableStringBuilder(GlinkSdk.getString(R.string.live_chatting_message_like, m.contents));
                ((SpannableStringBuilder)cs).setSpan(new ForegroundColorSpan(Color.parseColor("#f1f231")), 0, cs.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case UNKNOWN:
                cs = new SpannableStringBuilder("현재 버전에서는 지원하지 않는 기능입니다.");
                ((SpannableStringBuilder)cs).setSpan(new ForegroundColorSpan(Color.parseColor("#747474")), 0, cs.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        return cs;
    }

    public void bind(Context context, ChattingMessage message, boolean compact) {
        // Compact rows hide the avatar and skip image loading.
        if (compact) {
            profileImage.setVisibility(View.GONE);
        } else {
            switch (message.getType()) {
                case REACTION:
                    Glide.with(context)
                            .load(R.drawable.cf_icon_chatlike_s)
                            .into(profileImage);
                    break;
                default:
                    // Deleted messages show the default avatar instead of the author's image; the
                    // same image also serves as the placeholder while the URL loads.
                    Glide.with(context)
                            .load(message.deleted ? R.drawable.cf_img_pfdefault : message.profileImageUrl)
                            .placeholder(R.drawable.cf_img_pfdefault)
                            .into(profileImage);
                    break;
            }
        }

        contents.setText(buildText(message));
    }
}
