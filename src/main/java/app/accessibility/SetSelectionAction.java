/*
 * Empty abstract subtype of SpanActionBase, attached to action id 131072.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class SetSelectionAction extends SpanActionBase {
}
