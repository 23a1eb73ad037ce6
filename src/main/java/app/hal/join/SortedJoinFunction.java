/*
 * Joins a collection's mapped values into one string. apply maps each stored item through the
 * function it is given, removes duplicates, sorts the results by their string form and joins them
 * with the stored separator.
 */
package app.hal.join;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.theoryinpractise.halbuilder.impl.representations.BaseRepresentation;

import javax.annotation.Nullable;

public class SortedJoinFunction implements Function {
   public final String separator;
   public final Iterable items;

   public SortedJoinFunction(BaseRepresentation representation, String separator, Iterable items) {
      this.separator = separator;
      this.items = items;
   }

   @Override
   @Nullable
   public Object apply(Object function) {
      // Example: items that map to "b", "a", "b" and null, with separator ",", give "a,b". The
      // HashSet drops the second "b". nullsFirst sorts null without calling toString on it, and
      // skipNulls leaves it out of the result.
      return Joiner.on(this.separator).skipNulls().join(Ordering.usingToString().nullsFirst().sortedCopy(Sets.newHashSet(Iterables.transform(this.items, (Function)function))));
   }
}
