/*
 * Declares callbacks to refresh a list view and toggle a post-load animation.
 */
package com.galrevik.fm.br.interfaces;

public interface SocialFeedFragmentCommunicator {
    void RefreshListView();
    void ShowAnimationAfterLoadNewFeeds(boolean showAnimation);

}
