/*
 * Exposes a fixed list of media responses through MediaSource and returns null for any position
 * outside the list instead of throwing.
 */
package com.naver.plug.moot.ui.viewer.adapter;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.List;

public class MediaAdapter implements MediaSource {

	private final List<MootResponses.MootMediaResponse.Data> items;

	public MediaAdapter(List<MootResponses.MootMediaResponse.Data> items) {
		this.items = items;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public MootResponses.MootMediaResponse.Data getItem(int position) {
		// With three items, positions 0 to 2 return an entry, while -1 or 3 return null.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public void registerListener(ChangeListener listener) {}
}
