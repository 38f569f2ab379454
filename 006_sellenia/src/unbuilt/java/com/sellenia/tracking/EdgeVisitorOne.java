/*
 * Passes each anchor pair, together with the owner's limit, to the owner's matcher, ignores the
 * matcher's answer and always returns true.
 */
package com.sellenia.tracking;

class EdgeVisitorOne implements PairPredicate {
    final EdgeOwner owner;
    EdgeVisitorOne(EdgeOwner owner) {
        this.owner = owner;
    }
    @Override
    public boolean matchesPair(Anchor end1, Anchor end2, int start,
            int end, int type) {
        owner.matcher.matchesPair(end1, end2, start, end, owner.limit, type);
        return true;
    }
}
