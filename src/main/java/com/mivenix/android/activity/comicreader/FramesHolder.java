/*
 * Ordered frames plus the last shown frame; SwipeAnimationHelper looks frames up by ordinal index.
 */
package com.mivenix.android.activity.comicreader;

import com.mivenix.android.model.Frame;

import java.util.List;

interface FramesHolder {
    Frame getLastFrame();

    void setLastFrame(Frame lastFrame);

    int getFrameSize();

    Frame getFrame(int index);

    List<Frame> getFrames();
}
