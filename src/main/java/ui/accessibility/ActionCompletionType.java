/*
 * Empty abstract CommandArguments subclass, given as the argument type for two prebuilt actions.
 */
package ui.accessibility;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public abstract class ActionCompletionType extends AccessibilityViewCommand.CommandArguments {
}
