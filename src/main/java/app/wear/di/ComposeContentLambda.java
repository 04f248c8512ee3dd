package app.wear.di;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import content.MainContent;
import kotlin.jvm.functions.Function2;

/**
 * Composable body held by ContentLambdaHolder; it reads nothing from outside the scope and the
 * change flags.
 */
public final class ComposeContentLambda implements Function2 {
    public static final ComposeContentLambda INSTANCE = new ComposeContentLambda();

    // Draws the content unless the change flags allow skipping and the scope can skip.
    @Override
    public Object invoke(Object scope, Object changed) {
        Composer composer = (Composer) scope;
        // Skipping needs the low two bits to equal 2 and the scope to allow it. For example,
        // changed=6 (binary 110) gives 6&3=2 and may skip, while changed=1 always draws.
        if (((((Number) changed).intValue() & 3) != 2) || !composer.getSkipping()) {
            MainContent.show(composer, 0);
        } else {
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }
}
