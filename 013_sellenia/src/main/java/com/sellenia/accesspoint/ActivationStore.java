/*
 * Keeps a list of activations and tracks which one is primary for each owner and customer pair.
 * Lookups and removals compare fields with null-tolerant equality. Each removal that finds
 * something, including the one inside add, re-runs the primary selection, so a pair that still has
 * records gets one promoted.
 */
package com.sellenia.accesspoint;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.docx4j.com.google.common.base.Objects;

public class ActivationStore {

    @NotSerialized
    private final transient Map<String, JsonElement> extras = new HashMap<>();

    @SerializedName("activations")
    private List<Activation> activations;

    protected ActivationStore() {
        this(new ArrayList<>());
    }
    
    protected ActivationStore(List<Activation> activations) {
        this.activations = activations;
    }

    /**
     * Objects.equal treats two nulls as equal, so a null argument matches only records whose field
     * is also null.
     */
    private boolean matchesAll(Activation candidate, String owner, String customer, String activationId) {
        return Objects.equal(owner, candidate.owner) && Objects.equal(candidate.customer, customer)
                && Objects.equal(candidate.activationId, activationId);
    }
    
    private boolean matchesOwnerCustomer(Activation candidate, String owner, String customer) {
        return Objects.equal(owner, candidate.owner) && Objects.equal(candidate.customer, customer);
    }
    
    protected Optional<Activation> findActivation(String owner, String customer, String activationId) {
        return activations.stream().filter(activation -> matchesAll(activation, owner, customer, activationId))
                .findAny();
    }

    /**
     * Returns any primary activation of the pair, or empty when none is flagged.
     */
    protected Optional<Activation> findActiveActivation(String owner, String customer) {
        return activations.stream().filter(activation -> matchesOwnerCustomer(activation, owner, customer) && activation.primary)
                .findAny();
    }

    /**
     * Removes every record matching all three fields, not just the first. It then lets
     * setActiveActivation pick a new primary for the pair.
     */
    public boolean removeActivation(String owner, String customer, String activationId) {
        boolean found = false;
        for (final Iterator<Activation> it = activations.iterator(); it.hasNext();) {
            Activation candidate = it.next();
            if (matchesAll(candidate, owner, customer, activationId)) {
                it.remove();
                found = true;
            }
        }
        if (found) {
            // A null id normally matches no record, so all of the pair's records are cleared and
            // then one remaining record is promoted. For example, removing primary x from the
            // pair's records x and y leaves y primary.
            setActiveActivation(owner, customer, null);
        }
        return found;
    }
    
    /**
     * Only records of the given owner and customer are touched; records of other pairs keep their
     * flags.
     */
    public void setActiveActivation(String owner, String customer, String activationId) {
        boolean found = false;
        for (Activation candidate : activations) {
            if (matchesOwnerCustomer(candidate, owner, customer)) {
                if (Objects.equal(candidate.activationId, activationId)) {
                    candidate.primary = true;
                    found = true;
                }
                else {
                    candidate.primary = false;
                }
            }
        }
        // When the id matched nothing, any one record of the pair becomes primary instead, so the
        // pair is not left without a primary while it has records.
        if (!found) {
            activations.stream().filter(activation -> matchesOwnerCustomer(activation, owner, customer)).findAny()
                    .ifPresent(candidate -> candidate.primary = true);
        }
    }

    /**
     * Replaces any record with the same owner, customer and id. The appended record keeps its own
     * primary flag, and that flag is set after the removal may already have promoted another
     * record.
     */
    public void add(Activation activation) {
        removeActivation(activation.owner, activation.customer, activation.activationId);
        this.activations.add(activation);
    }

}
