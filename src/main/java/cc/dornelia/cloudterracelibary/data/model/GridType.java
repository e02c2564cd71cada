/*
 * Lists the four grid choices, including GRID_NONE for no grid.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum GridType {
    GRID_NONE,
    GRID_X,
    GRID_SQUARE,
    GRID_SQUARE_X,
}
