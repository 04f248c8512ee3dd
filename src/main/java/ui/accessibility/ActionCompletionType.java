package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for action ids 256 and 512.
 */
public abstract class ActionCompletionType extends CommonBase {
}
