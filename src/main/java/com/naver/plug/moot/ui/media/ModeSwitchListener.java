/*
 * Adapter that forwards radio group checked-change events to the static
 * MediaTabFragment.handleModeSwitch. It passes along the fragment and container captured at
 * creation, together with the group and the checked button id.
 */
package com.naver.plug.moot.ui.media;

import android.view.ViewGroup;
import android.widget.RadioGroup;

final class ModeSwitchListener implements RadioGroup.OnCheckedChangeListener {
    private final MediaTabFragment owner;
    private final ViewGroup container;

    private ModeSwitchListener(MediaTabFragment owner, ViewGroup container) {
        this.owner = owner;
        this.container = container;
    }

    public static RadioGroup.OnCheckedChangeListener create(MediaTabFragment owner, ViewGroup container) {
        return new ModeSwitchListener(owner, container);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int typeId) {
        MediaTabFragment.handleModeSwitch(owner, container, group, typeId);
    }
}
