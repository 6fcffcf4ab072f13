package app.enlarge;

import androidx.appcompat.app.c0_2;

/**
 * Abstract base with no members of its own; all behaviour comes from c0_2.
 */
public abstract class PurchaseBaseActivity extends c0_2 {
}
