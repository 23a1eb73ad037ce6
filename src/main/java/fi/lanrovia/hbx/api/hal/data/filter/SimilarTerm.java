/*
 * Similarity filter built from one or more Media objects: each media's datalist term is collected,
 * and the terms are joined by single spaces into one string under type "similar".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Joiner;

import fi.lanrovia.hbx.api.hal.datastructures.Media;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Similar filter to make things be similar with something.
 *
 */
public class SimilarTerm implements Term, Serializable
{
    public static final Joiner joiner = Joiner.on(" ");
    
    public final String term;
    
    public SimilarTerm(final String term)
    {
        this.term = checkNotNull(term);
    }
    
    /**
     * Keeps the collection's iteration order, so medias with datalist terms "a" and "b" give "a
     * b"; null throws NullPointerException and an empty collection throws
     * IllegalArgumentException, so no factory here makes an empty similar term.
     */
    public static SimilarTerm of(final Collection<Media> medias)
    {
        checkNotNull(medias);
        checkArgument(!medias.isEmpty());
        
        List<String> datalistTerms = new LinkedList<>();
        
        for (final Media media : medias)
        {
            datalistTerms.add(media.getDatalistTerm());
        }
        
        return new SimilarTerm(joiner.join(datalistTerms));
    }
    
    public static SimilarTerm of(final Media[] medias)
    {
        checkNotNull(medias);
        checkArgument(medias.length > 0);
        
        List<String> datalistTerms = new LinkedList<>();
        
        for (final Media media : medias)
        {
            datalistTerms.add(media.getDatalistTerm());
        }
        
        return new SimilarTerm(joiner.join(datalistTerms));
    }

    /**
     * Takes one media without the checks of the other factories; a null media or a null datalist
     * term throws NullPointerException.
     */
    public static SimilarTerm of(final Media media)
    {
        return new SimilarTerm(media.getDatalistTerm());
    }
    
    @Override
    public String getTerm()
    {
        return term;
    }

    @Override
    public String getType()
    {
        return "similar";
    }
}
