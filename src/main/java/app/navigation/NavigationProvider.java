/*
 * Supplies the static a_2.a as navigator unless an implementation overrides getNavigator.
 */
package app.navigation;

import app.navigation.a_2;

import d0.h_2;

public interface NavigationProvider extends h_2 {
    default a_2 getNavigator() {
        return a_2.a;
    }
}
