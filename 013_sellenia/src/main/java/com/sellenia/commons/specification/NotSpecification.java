/*
 * Negates a wrapped specification: it matches exactly when the wrapped one does not.
 */
package com.sellenia.commons.specification;

@edu.umd.cs.findbugs.annotations.SuppressWarnings( value = "HE", justification = "proper hashCode is inherited" )
public class NotSpecification<T>
    extends AbstractSpecification<T>
{
    private final Specification<T> spec;

    public NotSpecification( Specification<T> spec )
    {
        this.spec = spec;
    }

    public boolean matches( T t )
    {
        return !spec.matches( t );
    }

    @Override
    public boolean equals( Object obj )
    {
        // Two negations are equal when the inherited check passes and their wrapped specifications
        // are equal.
        if ( ! super.equals( obj ) )
        {
            return false;
        }
        
        NotSpecification<?> that = (NotSpecification<?>) obj;
        return that.spec.equals( spec );
    }

}
