package cc.dornelia.cloudterracelibary.video;

/**
 * The encoder that recorded filtered frames go to; VideoRecorder only holds one.
 */
public class VideoEncoder {
}
