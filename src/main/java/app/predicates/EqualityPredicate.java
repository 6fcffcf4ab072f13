/*
 * Predicate matching values equal to a fixed target. It compares through ObjectsHelper.equal,
 * passing the tested value first.
 */
package app.predicates;

import functions.Predicate;

import objects.ObjectsHelper;

public final class EqualityPredicate implements Predicate {

    public final Object target;

    public EqualityPredicate(Object target) {
        this.target = target;
    }

    @Override
    public boolean test(Object source) {
        return ObjectsHelper.equal(source, target);
    }
}
