/*
 * Declares callbacks for comments appearing or disappearing and for a post starting, completing or
 * being cancelled.
 */
package com.galrevik.fm.br.interfaces;

public interface OnPostNewFeedListener {
	void OnCommentsAppear();
	void OnCommentsDissapear();
	void OnPostCompleted();
	void OnPostCanceled();
	void OnPostStarted(int backgroundResource, int patternResource);
}
