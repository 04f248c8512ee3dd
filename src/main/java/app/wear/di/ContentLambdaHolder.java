/*
 * Holds one composable lambda wrapping ComposeContentLambda. It is created once, when the class is
 * first loaded, and shared by all readers of the field.
 */
package app.wear.di;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ContentLambdaHolder {
    public static final ComposableLambda composableLambda;

    static {
        composableLambda = ComposableLambdaKt.composableLambdaInstance(605914597, false, ComposeContentLambda.INSTANCE);
    }
}
