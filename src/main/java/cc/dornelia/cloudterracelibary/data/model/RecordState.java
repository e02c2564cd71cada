/*
 * Lists three recording states: on, off and recording.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum RecordState {
    RECORD_ON,
    RECORD_OFF,
    RECORDING

}
