/*
 * Empty abstract subtype of SpanActionBase, attached to the scroll-to-position action.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class ScrollToPositionAction extends SpanActionBase {
}
