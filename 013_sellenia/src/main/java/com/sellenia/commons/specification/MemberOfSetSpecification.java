package com.sellenia.commons.specification;

import com.sellenia.commons.collections.CollectionUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Matches all objects of the given set, using {@link Collection#contains(Object)}.
 * <p>
 * Implementation uses {@link Set} to store the members. Therefore, you may want
 * to consider providing only sets for creating this specification.
 * 
 * @param <T>
 *            The class of objects to accept for this specification.
 */
public class MemberOfSetSpecification<T>
    extends AbstractSpecification<T>
{
    private Set<T> members;   
    
    public MemberOfSetSpecification( Collection<T> members )
    {
        // Copying into a HashSet stops later changes to the caller's collection from affecting
        // matching. Duplicates collapse, and membership depends on hashCode and equals.
        this.members = new HashSet<T>( members );
    }
    
    public MemberOfSetSpecification( Iterator<T> members )
    {
        this.members = CollectionUtils.hashSetFrom( members );
    }

    public boolean matches( T t )
    {
        return members.contains( t );
    }

    @Override
    public int hashCode()
    {
        // Derived from the members, consistent with equals below, which compares the member sets.
        return members.hashCode();
    }
    
    @Override
    public boolean equals( Object obj )
    {
        if ( ! super.equals( obj ) )
        {
            return false;
        }
        
        // The cast assumes super.equals has already rejected objects of other classes.
        MemberOfSetSpecification<?> that = (MemberOfSetSpecification<?>) obj;
        return that.members.equals( this.members );
    }

}
