/*
 * Bridges RadioGroup check changes to ArticleMainFragment.handleCommunityChecked, passing the
 * fragment and the MootCommunityInfo fixed at creation plus the group and newly checked id.
 * Because info is final, a listener keeps forwarding the value it was created with.
 */
package com.naver.plug.moot.ui.board;

import android.widget.RadioGroup;

import com.naver.plug.moot.api.response.MootResponses;

final class CommunityCheckedListener implements RadioGroup.OnCheckedChangeListener {
  private final ArticleMainFragment owner;
  private final MootResponses.MootCommunityInfo info;

  private CommunityCheckedListener(ArticleMainFragment owner, MootResponses.MootCommunityInfo info) {
    this.owner = owner;
    this.info = info;
  }

  public static RadioGroup.OnCheckedChangeListener create(ArticleMainFragment owner, MootResponses.MootCommunityInfo info) {
    return new CommunityCheckedListener(owner, info);
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    ArticleMainFragment.handleCommunityChecked(owner, info, group, checkedId);
  }
}
