/*
 * Callback type that receives an ActionType for each camera action.
 */
package cc.dornelia.cloudterrace.data;

import cc.dornelia.cloudterracelibary.data.model.ActionType;

public interface CameraActionListener {
    void onAction(ActionType type);
}
