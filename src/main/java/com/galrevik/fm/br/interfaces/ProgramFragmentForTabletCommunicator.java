/*
 * Declares callbacks to update the current Program, add or remove its alarm, refresh the feed list
 * and toggle a post-load animation.
 */
package com.galrevik.fm.br.interfaces;

import com.galrevik.fm.businesslayer.Program;

public interface ProgramFragmentForTabletCommunicator {
    void UpdateCurrentProgram(Program program);
    void AddAlarm(Program program);
    void RemoveAlarm(Program program);
    void RefreshListViewFeed();
    void ShowAnimationAfterLoadNewFeeds(boolean showAnimation);
}
