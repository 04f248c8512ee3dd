package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for the move-window action.
 */
public abstract class ActionMoveWindowType extends CommonBase {
}
