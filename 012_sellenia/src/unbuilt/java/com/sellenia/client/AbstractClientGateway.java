/*
 * Builds the list of scanning interfaces from the subclass's card queries. For each index from 0
 * up to the card count it fetches the card, skips cards equal to UnknownCard.INSTANCE, and pairs
 * each remaining card with its index, this gateway and its chipset.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.UnknownCard;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractClientGateway implements ClientGateway {

    protected abstract Card getCardInformation(int i);

    protected abstract int getNumberOfCards();

    protected abstract ChipSet getChipset(int index);

    @Override
    public List<ScanningInterface> createScanningInterfaceList() {
        List<ScanningInterface> interfaces = new ArrayList<>();

        final int cards = getNumberOfCards();
        for (int i = 0; i < cards; i++) {
            final Card card = getCardInformation(i);
            if (!UnknownCard.INSTANCE.equals(card)) {
                // Indexes are kept as they are, so gaps can remain: with three cards where index 1
                // is unknown, the list holds interfaces with indexes 0 and 2.
                interfaces.add(new ScanningInterface(card, i, this, getChipset(i)));
            }
        }
        return interfaces;
    }

}
