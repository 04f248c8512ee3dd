package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for action id 2097152.
 */
public abstract class ActionDragType extends CommonBase {
}
