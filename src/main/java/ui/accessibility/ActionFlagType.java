package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for action id 131072.
 */
public abstract class ActionFlagType extends CommonBase {
}
