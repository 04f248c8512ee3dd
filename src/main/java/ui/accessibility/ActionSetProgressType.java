/*
 * Empty abstract CommandArguments subclass, given as the argument type for one prebuilt action.
 */
package ui.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class ActionSetProgressType extends AccessibilityViewCommand.CommandArguments {
}
