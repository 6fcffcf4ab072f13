/*
 * Empty abstract subtype of SpanActionBase, attached to the set-progress action.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class SetProgressAction extends SpanActionBase {
}
