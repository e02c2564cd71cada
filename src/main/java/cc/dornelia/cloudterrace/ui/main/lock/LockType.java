/*
 * Enumerates the screen's two action locks, each usable wherever an ActionLock is expected.
 */
package cc.dornelia.cloudterrace.ui.main.lock;

import cc.dornelia.cloudterrace.data.actionlock.ActionLock;

/**
 * 定义界面所有动作锁
 */
public enum LockType implements ActionLock {
    GALLERY_LOCK,  // 画廊动作锁
    CLOUD_TERRACE_SETTING_LOCK  // 云台设置动作锁
}
