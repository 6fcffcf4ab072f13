/*
 * Empty abstract subtype of SpanActionBase, attached to action id 2097152.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class SetTextAction extends SpanActionBase {
}
