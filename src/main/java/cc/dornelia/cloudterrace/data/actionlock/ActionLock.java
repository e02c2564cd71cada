/*
 * Marker interface with no members; ActionLockManager stacks its instances and releases them by
 * reference.
 */
package cc.dornelia.cloudterrace.data.actionlock;

public interface ActionLock {
}
