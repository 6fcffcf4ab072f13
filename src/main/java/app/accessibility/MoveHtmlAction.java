/*
 * Empty abstract subtype of SpanActionBase, attached to ids 1024 and 2048.
 */
package app.accessibility;

import compat.SpanActionBase;

public abstract class MoveHtmlAction extends SpanActionBase {
}
