package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for the set-progress action.
 */
public abstract class ActionSetProgressType extends CommonBase {
}
