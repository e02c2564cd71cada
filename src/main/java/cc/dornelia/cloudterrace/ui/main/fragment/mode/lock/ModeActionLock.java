/*
 * Lock kinds pushed onto the shared action-lock stack while a mode action is busy.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode.lock;

import cc.dornelia.cloudterrace.data.actionlock.ActionLock;

public enum ModeActionLock implements ActionLock {
    PANO_TAKING_LOCK,

    TAKE_PIC_DELAY_TIME_LOCK,

    VIDEO_TAKING_LOCK,

    TIME_LAPSE_LOCK,
    MOTION_TIME_LAPSE_LOCK;
}
