package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for the scroll-to-position action.
 */
public abstract class ActionScrollPositionType extends CommonBase {
}
