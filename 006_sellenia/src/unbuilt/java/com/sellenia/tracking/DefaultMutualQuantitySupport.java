/*
 * Presents the service's block of mutual quantity ids, which count down from -100, as a dense
 * index starting at zero. It reads the service's live count and id array rather than copying them.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

class DefaultMutualQuantitySupport implements QuantityIndex {

    final DefaultQuantityService quantityService;

    DefaultMutualQuantitySupport(DefaultQuantityService quantityService) {
        this.quantityService = quantityService;
    }
    
    public int size() {
        return quantityService.mutualQuantityCount;
    }

    public QuantityID quantityAt(int i) {
        return quantityService.mutualQuantityIds[i];
    }

    // mutual quantity ids start at -100 and count downwards
    public int indexOf(int mutualId) {
        // Maps -100 to 0 and -103 to 3. The result is meaningful only when hasQuantity holds for
        // the id.
        return -100-mutualId;
    }

    public boolean hasQuantity(int quantityId) {
        // With the default count of 20, this accepts -100 through -119.
        return quantityId <= -100 &&
            quantityId > -100-quantityService.mutualQuantityCount;
    }

}
