/*
 * Keeps one process-wide stack of ActionLock objects behind a lazily created singleton. pushLock
 * puts a lock on top and posts ACTION_ADD_ACTION_LOCK on the default EventBus. releaseLock pops
 * only when the given lock is the current top, compared by reference, and then posts
 * ACTION_REMOVE_ACTION_LOCK. clearLocks empties the stack without posting any event.
 */
package cc.dornelia.cloudterrace.data.actionlock;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterracelibary.data.model.ActionType;

public class ActionLockManager {
    private static ActionLockManager instance;
    Stack<ActionLock> lockStack = new Stack<>();

    public static ActionLockManager getInstance() {
        if (instance == null) {
            // The second null check inside the block stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (CaptureState.class) {
                if (instance == null) {
                    instance = new ActionLockManager();
                }
            }
        }
        return instance;
    }


    private ActionLock popLock() {
        return lockStack.pop();
    }

    private ActionLock peekLock() {
        return lockStack.peek();
    }

    private boolean isEmpty() {
        return lockStack.isEmpty();
    }

    public void pushLock(ActionLock lock) {
        lockStack.add(lock);
        EventBus.getDefault().post(ActionType.ACTION_ADD_ACTION_LOCK);
    }
    public ActionLock getTopLock(){
        // Returns null on an empty stack instead of letting Stack.peek throw EmptyStackException.
        return getInstance().isEmpty()? null:(getInstance().peekLock());
    }
    public boolean hasLock(){
        return !isEmpty();
    }
    public void clearLocks(){
        // No remove event is posted, so EventBus listeners are not told about locks dropped this
        // way.
        lockStack.clear();
    }
    // Removes the lock only when it is on top of the stack
    public boolean releaseLock(ActionLock lock) {
        boolean res = false;
        if (!getInstance().isEmpty()) {
            // Reference equality: a lock lower in the stack stays in place and the call returns
            // false.
            if (getInstance().peekLock() == lock) {
                getInstance().popLock();
                EventBus.getDefault().post(ActionType.ACTION_REMOVE_ACTION_LOCK);
                res = true;
            }

        }
        return res;
    }


}
