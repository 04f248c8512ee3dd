package ui.accessibility;

import common.CommonBase;

/**
 * Marker class, given as the argument type for action ids 1024 and 2048.
 */
public abstract class ActionPolicyType extends CommonBase {
}
