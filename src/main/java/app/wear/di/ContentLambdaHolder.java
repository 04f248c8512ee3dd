package app.wear.di;

import composable.RestartableLambda;

public abstract class ContentLambdaHolder {
    public static final RestartableLambda composableLambda;

    static {
        // One shared wrapper around the stateless lambda singleton, created when the class loads.
        composableLambda = new RestartableLambda(605914597, false, ComposeContentLambda.INSTANCE);
    }
}
