/*
 * Base for per-mode camera settings. Each instance keeps one CameraConfig per facing and registers
 * itself with CameraManager when it is constructed. Subclasses fill in the active config in
 * applyParams, which overrides the CameraManager.OpenListener method.
 */
package cc.dornelia.cloudterrace.data;

import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;

public abstract class CameraModeBase implements CameraManager.OpenListener{
    /**
     * Two slots indexed by INDEX_FRONT and INDEX_BACK, each created with its facing already set in
     * the constructor.
     */
    private CameraConfig[] paramsPair;
    public static final int INDEX_FRONT = 0;
    public static final int INDEX_BACK = 1;

    public CameraModeBase(){
        paramsPair = new CameraConfig[2];

        CameraManager.getInstance().addOpenListener(this);
        paramsPair[INDEX_FRONT] = new CameraConfig();
        paramsPair[INDEX_BACK] = new CameraConfig();
        paramsPair[INDEX_FRONT].setFacing(CameraManager.Facing.FRONT);
        paramsPair[INDEX_BACK].setFacing(CameraManager.Facing.BACK);
    }

    /**
     * 应用参数
     */
    @Override
    public abstract void applyParams();

    /**
     * 活动参数配置
     */
    public CameraConfig activeParams(){
        // Any facing other than BACK selects the front config.
        return CameraManager.getInstance().getFacing() == CameraManager.Facing.BACK?paramsPair[INDEX_BACK]:paramsPair[INDEX_FRONT];
    }
}
