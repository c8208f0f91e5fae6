/*
 * List adapter for chat lines: each ChattingItem wraps a ChattingMessage, and getView inflates one
 * row layout, caches a ChattingMessageHolder in the row's tag and binds the message. The compact
 * mode chosen at construction sets tighter padding, and clicks on a row go to the
 * ItemClickListener if one is set.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.ViewClickListener;

import java.util.List;

public class ChattingAdapter extends ArrayAdapter<ChattingAdapter.ChattingItem> {
    private ItemClickListener listener;
    private boolean compact;

    public ChattingAdapter(Context context, boolean compact) {
        super(context, 0);
        this.compact = compact;
    }

    void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Older messages (previous) go above the shown ones, new ones below. Both come oldest first.
     */
    public void addMessages(List<ChattingMessage> messages, boolean previous) {
        // Change notifications are held off while the batch is added so the list refreshes once;
        // ArrayAdapter turns them back on in notifyDataSetChanged.
        setNotifyOnChange(false);
        for (int i = 0; i < messages.size(); i++) {
            ChattingItem item = new ChattingItem();
            item.message = messages.get(i);
            if (previous) {
                // Inserting at i keeps the batch in order above the existing rows: with [C] shown
                // and previous [A, B], A goes to index 0 and then B to index 1, giving [A, B, C].
                insert(item, i);
            } else {
                add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the message with the same id as deleted.
     */
    public void markDeleted(ChattingMessage message) {
        for (int i = 0; i < getCount(); i++) {
            ChattingMessage shown = getItem(i).message;
            // Every row with an equal non-null id is marked; the flag is set on the shown message
            // object itself, which buildText reads on the next bind.
            if (shown.streamingMessageId != null && shown.streamingMessageId.equals(message.streamingMessageId)) {
                shown.deleted = true;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    /**
     * There is one type, so every item's viewType must be 0, the field's default; getView throws
     * for any other value.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_chatting_message, parent, false);
                    // Padding is set only when a row is inflated and recycled rows keep it, which
                    // holds because compact never changes after construction.
                    if (compact) {
                        convertView.setPadding(0, DisplayUtil.dpToPx(2.0F), 0, DisplayUtil.dpToPx(2.0F));
                    } else {
                        convertView.setPadding(0, DisplayUtil.dpToPx(6.0F), 0, DisplayUtil.dpToPx(6.0F));
                    }
                }
                ChattingMessageHolder holder = (ChattingMessageHolder)convertView.getTag();
                if (holder == null) {
                    holder = new ChattingMessageHolder(convertView);
                    convertView.setTag(holder);
                }
                final ChattingItem item = getItem(position);
                holder.bind(getContext(), item.message, compact);
                // The listener is replaced on every bind so that a recycled row reports the item
                // it now shows.
                convertView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                v = convertView;
                break;
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        return v;
    }

    public interface ItemClickListener {
        void onItemClick(ChattingItem item);
    }

    public static class ChattingItem {

        public int viewType;

        public ChattingMessage message;

    }
}
