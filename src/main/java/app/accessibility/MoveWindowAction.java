/*
 * Empty abstract subtype of SpanActionBase, attached to the move-window action.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class MoveWindowAction extends SpanActionBase {
}
