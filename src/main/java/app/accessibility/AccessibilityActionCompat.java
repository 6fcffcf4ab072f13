/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with a numeric id and an
 * optional class associated with the action. A static initializer builds wrappers for the legacy
 * bit-flag action ids 1 through 2097152, then for newer actions paired with android.R.id resource
 * ids. The scroll forward, backward, up and down wrappers are kept in constants. When a platform
 * action is unavailable it is passed as null, and the constructor builds a plain
 * AccessibilityAction from the id and label instead. Equality and hashing depend only on the
 * wrapped action object.
 */
package app.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import actions.ActionProvider;

import compat.AccessibilityActionFactory;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    /**
     * Held as Object, but getId and toString cast it to AccessibilityAction without checking.
     */
    public final Object action;
    /**
     * For wrappers built from a platform action, this is the resource id passed with it. toString
     * uses it to look up a name.
     */
    public final int actionId;
    /**
     * Class attached to some actions, for example SetTextAction for id 2097152; null for most.
     */
    public final Class requiredClass;

    static {
        // Legacy actions use single-bit ids, each a power of two, so their AccessibilityAction is
        // built from the id alone.
        new AccessibilityActionCompat(1);
        new AccessibilityActionCompat(2);
        new AccessibilityActionCompat(4);
        new AccessibilityActionCompat(8);
        new AccessibilityActionCompat(16);
        new AccessibilityActionCompat(32);
        new AccessibilityActionCompat(64);
        new AccessibilityActionCompat(128);

        // These legacy ids also carry an associated class.
        new AccessibilityActionCompat(256, MoveAtGranularityAction.class);
        new AccessibilityActionCompat(512, MoveAtGranularityAction.class);
        new AccessibilityActionCompat(1024, MoveHtmlAction.class);
        new AccessibilityActionCompat(2048, MoveHtmlAction.class);

        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(4096);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(8192);

        new AccessibilityActionCompat(16384);
        new AccessibilityActionCompat(32768);
        new AccessibilityActionCompat(65536);

        new AccessibilityActionCompat(131072, SetSelectionAction.class);

        new AccessibilityActionCompat(262144);
        new AccessibilityActionCompat(524288);
        new AccessibilityActionCompat(1048576);

        new AccessibilityActionCompat(2097152, SetTextAction.class);

        // From here on, the platform's own action object is passed in together with its
        // android.R.id resource id.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, null, ScrollToPositionAction.class);

        ACTION_SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null, null);

        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null, null);

        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null, null);

        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null, null);

        // Constants added in later API levels are read only when SDK_INT is high enough, since
        // reading them on an older platform fails with a missing-field error. On API 28, for
        // example, the page actions get null and fall back to an action built from the same
        // resource id.
        int sdkInt = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null, null);

        // The set-progress and scroll-in-direction actions come from helper factories rather than
        // direct field reads.
        new AccessibilityActionCompat(sdkInt >= 24 ? AccessibilityActionFactory.actionSetProgress() : null,
                android.R.id.accessibilityActionSetProgress, null, null, SetProgressAction.class);
        new AccessibilityActionCompat(sdkInt >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null,
                android.R.id.accessibilityActionMoveWindow, null, null, MoveWindowAction.class);
        new AccessibilityActionCompat(sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
                android.R.id.accessibilityActionHideTooltip, null, null, null);

        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null, null, null);

        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 34 ? ActionProvider.actionScrollInDirection() : null,
                android.R.id.accessibilityActionScrollInDirection, null, null, null);
    }

    public AccessibilityActionCompat(int actionId, Class requiredClass) {
        this(null, actionId, null, null, requiredClass);
    }

    public AccessibilityActionCompat(int actionId) {
        this(null, actionId, null, null, null);
    }

    public AccessibilityActionCompat(Object action, int actionId, String label, ViewCommand command, Class requiredClass) {
        this.actionId = actionId;
        // A null action is replaced by one built from actionId and label; label is null in every
        // call shown here.
        this.action = (action == null) ? new AccessibilityNodeInfo.AccessibilityAction(actionId, label) : action;
        this.requiredClass = requiredClass;
    }

    /**
     * Returns the wrapped action's id, not the actionId field. The two agree whenever the action
     * was built from actionId.
     */
    public final int getId() {
        return ((AccessibilityNodeInfo.AccessibilityAction) this.action).getId();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        // Only the wrapped actions are compared, and actionId and requiredClass are ignored, which
        // matches hashCode.
        Object otherAction = ((AccessibilityActionCompat) obj).action;
        Object ownAction = this.action;
        // A null action equals only another null action.
        if (ownAction == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!ownAction.equals(otherAction)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes the wrapped action so that equal wrappers share a hash; 0 stands for a null
        // action.
        Object obj = this.action;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder builder = new StringBuilder("AccessibilityActionCompat: ");
        // The name NodeInfoWrapper gives for actionId is used first. Only when that name is
        // ACTION_UNKNOWN does the action's label, if it has one, replace it; an unlabelled unknown
        // action prints as ACTION_UNKNOWN.
        String name = NodeInfoWrapper.actionName(this.actionId);
        if (name.equals("ACTION_UNKNOWN")) {
            Object obj = this.action;
            if (((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel() != null) {
                name = ((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel().toString();
            }
        }
        builder.append(name);
        return builder.toString();
    }
}
