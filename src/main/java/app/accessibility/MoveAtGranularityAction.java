/*
 * Empty abstract subtype of SpanActionBase, attached to ids 256 and 512.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class MoveAtGranularityAction extends SpanActionBase {
}
