/*
 * Adds no members; all of its behavior is inherited from its superclass.
 */
package app.view.behavior;

import b0.y_2;

public final class HeaderBehavior extends y_2 {
}
