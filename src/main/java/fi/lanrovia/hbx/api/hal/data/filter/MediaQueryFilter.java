/*
 * Builds a media search query as a list of term maps (each with "type", "term" and sometimes
 * "logic") plus top-level parameters such as limit, page and view, and writes them to JSON in
 * toString; of and the map and representation constructors read that shape back. Built from a
 * representation and callbacks, it also reads the server's "options" list to learn which term
 * types exist and to load the category and provider choices, either inline or through background
 * tasks that fill categories and providers when they finish. Name lookups such as
 * setCategoryTermsByName do nothing until those lists are loaded. Many builders return this so
 * calls can be chained.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.JsonHelper;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory;
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class MediaQueryFilter {
    /**
     * Keys and logic values used inside each term map; a term stored without "logic" carries none
     * in the JSON.
     */
    public static final String LOGIC = "logic";
    public static final String LOGIC_MUST = "must";
    public static final String LOGIC_SHOULD = "should";
    public static final String LOGIC_MUST_NOT = "must-not";

    public static final String TYPE = "type";
    public static final String QUERY = "query";
    public static final String TV = "tv";
    public static final String RADIO = "radio";

    public static final String ACCESS_TERM_OPEN = "open";
    public static final String ACCESS_TERM_VOD = "vod";
    public static final String ACCESS_TERM_SERVICE = "service";
    /**
     * setView writes these as lowercase strings into the "view" parameter.
     */
    public enum MediaView { EXTENDED, FULL, PARTIAL, LINK}

    // terms
    public static final String ACCESS = "access";
    public static final String CATEGORY = "category";
    public static final String CHANNEL = "channel";
    public static final String CHANNEL_TYPE = "channel-type";
    public static final String PLAYER = "player";
    public static final String PROFILE = "profile";
    public static final String PROVIDER = "provider";
    public static final String START_INTERVAL = "start-interval";
    public static final String TERM = "term";
    public static final String TERMS = "terms";

    // parameters
    public static final String LIMIT = "limit";
    public static final String ORDER = "order";
    public static final String PAGE = "page";
    public static final String VIEW = "view";

    /**
     * Maps built by addTerm are immutable; those built by the other setters are mutable and may
     * later be edited in place.
     */
    public ArrayList<Map> terms;

    /**
     * Top-level query fields written beside "query" in toString; the LinkedHashMap keeps insertion
     * order in the JSON.
     */
    public Map<String, String> parameters;

    public Link queryLink;

    /**
     * Null until loaded from the options; a non-null empty list still counts as loaded for
     * hasCategories and hasProviders.
     */
    public List<MediaCategory> categories;
    public List<MediaProvider> providers;
    /**
     * Names of the options the server offered; setTitleTerm checks it for "title".
     */
    public List<String> optionNames;
    public AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks callbacks;
    public Context context;
    /**
     * Kept so a later load can cancel the one still running.
     */
    public AsyncHALContentTask categoryTask = null;
    public AsyncHALContentTask providerTask = null;

    public MediaQueryFilter(){
        terms = new ArrayList<>();
        parameters = new LinkedHashMap<>();
    }

    /**
     * context must be set before the query link is read, and callbacks before getOptionsFromRR,
     * which may start tasks that use them; parameters is created inside getOptionsFromRR. The
     * context comes only from a DataAccessFragment's activity.
     */
    public MediaQueryFilter(@NonNull AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks callbacks,
                                  ReadableRepresentation rr){
        terms = new ArrayList<>();
        if (callbacks instanceof DataAccessFragment)
            context = ((DataAccessFragment) callbacks).getActivity();
        this.callbacks = callbacks;
        queryLink = rr.getLinkByRel(context.getString(R.string.xrtv_query));
        getOptionsFromRR(rr);
    }

    /**
     * The list is new but its term maps are shared with the source, so in-place edits such as
     * addProfile show in both filters; parameters start empty and are not copied.
     */
    public MediaQueryFilter(MediaQueryFilter query){
        if (query != null) {
            this.terms = new ArrayList<>(query.getTerms());
            queryLink = query.getQueryLink();
        } else
            this.terms = new ArrayList<>();
        parameters = new LinkedHashMap<>();
    }

    /**
     * Reads the "terms" list of a query map, copying each term into a mutable HashMap; a null map
     * or one without "terms" gives no terms.
     */
    public MediaQueryFilter(Map map){
        terms = new ArrayList<>();
        if (map != null)
            if (map.containsKey(TERMS))
                for (Map term : (ArrayList<Map>) map.get(TERMS)) {
                    Map termCopy = new HashMap<>();
                    termCopy.putAll(term);
                    terms.add(termCopy);
                }
        parameters = new LinkedHashMap<>();
    }

    public MediaQueryFilter(Link link){
        this();
        queryLink = link;
    }

    /**
     * Reads back the terms and parameters of a filter from the JSON toString writes; a parse error
     * is only logged and gives a new empty filter.
     */
    public MediaQueryFilter of(String jsonString) {
        try {
            // toString nests the terms under "query" and puts parameters at the top level, so
            // removing "query" leaves just the parameters; e.g.
            // {"query":{"terms":[]},"limit":"300"} gives no terms and limit 300.
            Map map = new ObjectMapper().readValue(jsonString, HashMap.class);
            MediaQueryFilter filter = new MediaQueryFilter((Map) map.remove(QUERY));
            filter.parameters.putAll(map);
            return filter;
        } catch (IOException ex) {
            Log.w("MediaQueryFilter", ex.getMessage(), ex.getCause());
        }
        return new MediaQueryFilter();
    }

    public Link getQueryLink() {
        return queryLink;
    }

    public boolean hasTerms(){
        return !terms.isEmpty();
    }

    /**
     * Calls equals on each term's type, so a term map without a type throws NullPointerException;
     * getTerm behaves the same way.
     */
    public boolean hasTerm(String key){
        for (Map term : terms) {
            if (term.get(TYPE).equals(key))
                return true;
        }

        return false;
    }

    public ArrayList<Map> getTerms(){
        return terms;
    }

    public String getTerm(String key){
        for (Map term : terms) {
            if (term.get(TYPE).equals(key))
                return (String) term.get(TERM);
        }
        return null;
    }

    /**
     * The value of the first term of the given type.
     */
    public String getValueForTerm(String key){
        // Unlike getTerm, the key is on the left of equals, so terms without a type are skipped,
        // but a null key throws.
        for (Map term : terms) {
            if (key.equals(term.get(TYPE)))
                return (String) term.get(TERM);
        }
        return null;
    }

    /**
     * Accepts only should or must-not and throws IllegalStateException otherwise, null included; a
     * new access term is appended even if one exists.
     */
    public void setAccessTerm(@NonNull String term, String logic) {
        validate(logic, LOGIC_SHOULD, LOGIC_MUST_NOT);

        Map archiveTerm = new LinkedHashMap();
        archiveTerm.put(TYPE, ACCESS);
        archiveTerm.put(TERM, term);
        archiveTerm.put(LOGIC, logic);
        terms.add(archiveTerm);
    }

    public MediaQueryFilter addTerm(Optional<? extends Term> termOptional) {
        if (!termOptional.isPresent()) return this;
        return addTerm(termOptional.get());
    }

    public MediaQueryFilter addTerm(Optional<? extends Term> termOptional, Logic logic) {
        if (!termOptional.isPresent()) return this;
        return addTerm(termOptional.get(), logic);
    }

    /**
     * A null term is ignored, but a null value from getTerm or getType throws
     * NullPointerException, since ImmutableMap.of rejects nulls.
     */
    public MediaQueryFilter addTerm(Term term) {
        if (term == null) return this;
        Preconditions.checkNotNull(term.getTerm());
        terms.add(ImmutableMap.of(TYPE, term.getType(),
                TERM, term.getTerm()));
        return this;
    }

    /**
     * Same as the one-argument form plus the value of logic.getLogic(); a null logic throws.
     */
    public MediaQueryFilter addTerm(Term term, Logic logic) {
        if (term == null) return this;
        Preconditions.checkNotNull(term.getTerm());
        terms.add(ImmutableMap.of(TYPE, term.getType(),
                TERM, term.getTerm(),
                LOGIC, logic.getLogic()));
        return this;
    }

    /**
     * Appends to the first profile term's value with a space, e.g. an existing "a" plus "b" gives
     * "a b", or adds a new profile term if there is none. The matched map is changed in place, so
     * it must be mutable; an immutable map from addTerm would reject the put.
     */
    public MediaQueryFilter addProfile(@NonNull MediaProfileTerm profileTerm){

        Map profile = null;
        String value = "";

        for (Map term : terms) {
            if (term.get(TYPE).equals(PROFILE)) {
                value = (String) term.get(TERM) + " ";
                profile = term;
                break;
            }
        }

        if (profile == null) {
            profile = new LinkedHashMap<>();
            profile.put(TYPE, PROFILE);
            terms.add(profile);
        }

        profile.put(TERM, value + profileTerm.getTerm());
        return this;
    }

    /**
     * There is no break, so every profile term gets the new value, which replaces rather than
     * appends; the same mutability need as addProfile holds.
     */
    public MediaQueryFilter setProfile(@NonNull MediaProfileTerm profileTerm){

        Map profile = null;

        for (Map term : terms) {
            if (term.get(TYPE).equals(PROFILE)) {
                term.put(TERM, profileTerm.getTerm());
                profile = term;
            }
        }

        if (profile == null) {
            profile = new LinkedHashMap<>();
            profile.put(TYPE, PROFILE);
            profile.put(TERM, profileTerm.getTerm());
            terms.add(profile);
        }
        return this;
    }

    /**
     * Joins each provider's datalist term with spaces into one must term; it is always a new term
     * and is never merged with an existing provider term.
     */
    public MediaQueryFilter addProvidersTerm(Collection<MediaProvider> providers){
        if (providers == null || providers.size() == 0) return this;

        Map p = null;
        String value = "";

        p = new LinkedHashMap<>();
        for (MediaProvider provider : providers) {
            if (value.isEmpty()) {
                value = provider.getDatalistTerm();
            } else {
                value = value.concat(" ").concat(provider.getDatalistTerm());
            }
        }
        p.put(TYPE, PROVIDER);
        p.put(TERM, value);
        p.put(LOGIC, LOGIC_MUST);
        terms.add(p);

        return this;
    }

    public MediaQueryFilter addCategoriesTerm(Collection<MediaCategory> categories) {
        return addCategoriesTerm(categories, null);
    }

    public MediaQueryFilter addCategoriesTerm(Collection<MediaCategory> categories, Logic logic){
        if (categories == null || categories.size() == 0) return this;

        Map category = null;
        String value = "";

        for (MediaCategory mc : categories) {
            if (value.isEmpty()) {
                value = mc.getDatalistTerm();
            } else {
                value = value.concat(" ").concat(mc.getDatalistTerm());
            }
        }

        // Appends the joined value to every category term whose logic matches: a null logic
        // matches terms without "logic", any other compares logic.toString() with the stored
        // value. E.g. an existing "a" and new categories b and c give "a b c"; category ends up as
        // the last match.
        for (Map term : terms) {
            if (term.get(TYPE).equals(CATEGORY)
                    && (logic == null ? term.get(LOGIC) == null : logic.toString().equals(term.get(LOGIC)))) {
                    term.put(TERM, ((String) term.get(TERM)).concat(" ").concat(value));
                    category = term;
            }
        }

        // With no match, the value goes into a new category term instead.
        if (category == null) {
            category = new LinkedHashMap<>();
            category.put(TYPE, CATEGORY);
            category.put(TERM, value);
            terms.add(category);
        }

        if (logic != null) {
            category.put(LOGIC, logic.toString());
        }
        return this;
    }

    /**
     * Matching uses equals, so a null logic fails unless null is among validLogic.
     */
    public final void validate(String logic, @NonNull String... validLogic) {
        if (!Arrays.asList(validLogic).contains(logic))
            throw new IllegalStateException("Valid logic is: "+Arrays.toString(validLogic));
    }

    /**
     * Only should is accepted for player terms.
     */
    public MediaQueryFilter setPlayerTerm(@NonNull String term, String logic) {
        validate(logic, LOGIC_SHOULD);

        Map playerTerm = new LinkedHashMap();
        playerTerm.put(TYPE, PLAYER);
        playerTerm.put(TERM, term);
        playerTerm.put(LOGIC, logic);
        terms.add(playerTerm);

        return this;
    }

    /**
     * Only must or must-not is accepted for channel-type terms.
     */
    public MediaQueryFilter setChannelTypeTerm(@NonNull String term, String logic) {
        validate(logic, LOGIC_MUST, LOGIC_MUST_NOT);

        Map channelTypeTerm = new LinkedHashMap();
        channelTypeTerm.put(TYPE, CHANNEL_TYPE);
        channelTypeTerm.put(TERM, term);
        channelTypeTerm.put(LOGIC, logic);
        terms.add(channelTypeTerm);

        return this;
    }

    /**
     * Joins channel names with spaces into one term with no logic; it always appends, and an empty
     * list gives a term with an empty value.
     */
    public void setChannelStringsTerm(@NonNull List<String> channels){

        Map c = null;
        String value = "";

        c = new LinkedHashMap<>();
        for (String channel : channels) {
            if (value.isEmpty()) {
                value = channel;
            } else {
                value = value.concat(" ").concat(channel);
            }
        }
        c.put(TYPE, CHANNEL);
        c.put(TERM, value);
        terms.add(c);
    }

    /**
     * Same as setChannelStringsTerm, using each channel's channel term.
     */
    public void setChannelObjectsTerm(@NonNull List<ChannelMedia> channels){

        Map c = null;
        String value = "";

        c = new LinkedHashMap<>();
        for (ChannelMedia channel : channels) {
            if (value.isEmpty()) {
                value = channel.getChannelTerm();
            } else {
                value = value.concat(" ").concat(channel.getChannelTerm());
            }
        }

        c.put(TYPE, CHANNEL);
        c.put(TERM, value);
        terms.add(c);
    }

    /**
     * Order is stored as a term, not a parameter; a null spec leaves the filter unchanged.
     */
    public MediaQueryFilter setOrderByTerm(String spec) {
            Map titleTerm = new LinkedHashMap();
            if (spec != null) {
                titleTerm.put(TYPE, ORDER);
                titleTerm.put(TERM, spec);
                terms.add(titleTerm);
            }

        return this;
    }

    /**
     * Logic is validated first, so a bad value throws even when the term is then dropped; the term
     * is added only if the server options named "title".
     */
    public void setTitleTerm(@NonNull String text, String logic){
        validate(logic, LOGIC_SHOULD);
        if (optionNames == null || !optionNames.contains("title")) {
            return;
        }
        Map titleTerm = new LinkedHashMap();
        titleTerm.put(TYPE, "title");
        titleTerm.put(TERM, text);
        titleTerm.put(LOGIC, logic);
        terms.add(titleTerm);
    }

    /**
     * Covers the whole day of dateStart, whatever its time: from its midnight to the next midnight
     * in dateStart's zone. It also sets limit 300 and the partial view.
     */
    public void setDayFilter(DateTime dateStart){
        // setup filter
        DateTime dateEnd = dateStart.plusDays(1);

        addTerm(
                IntervalTerm.of(
                dateStart.withTimeAtStartOfDay().getMillis(),
                 dateEnd.withTimeAtStartOfDay().getMillis())
        );

        setLimit(300);
        setView(MediaView.PARTIAL);
    }

    /**
     * Like setDayFilter for the current day, plus the program profile merged in through
     * addProfile.
     */
    public void setTodayFilter(){
        DateTime dateStart = new DateTime();
        DateTime dateEnd = dateStart.plusDays(1);
        addTerm(
                IntervalTerm.of(dateStart.withTimeAtStartOfDay().getMillis(),
                        dateEnd.withTimeAtStartOfDay().getMillis())
        );

        addProfile(MediaProfileTerm.PROGRAM);
        setLimit(300);
        setView(MediaView.PARTIAL);
    }

    /**
     * From today's midnight to the midnight fifteen days on (now plus 14 days, plus one more, then
     * truncated), so today and the 14 following days are covered in full.
     */
    public void setTwoWeekFilter(){
        DateTime dateStart = new DateTime();
        DateTime dateEnd = new DateTime().plusDays(14);
        addTerm(
                IntervalTerm.of(dateStart.withTimeAtStartOfDay().getMillis(),
                        dateEnd.plusDays(1).withTimeAtStartOfDay().getMillis())
        );

        setLimit(300);
        setView(MediaView.PARTIAL);
    }

    public void setChannelObjectListFilter(List<ChannelMedia> channels){
        setChannelObjectsTerm(channels);
        setLimit(300);
        setView(MediaView.PARTIAL);
    }

    /**
     * Pages start at 1; zero or below throws IllegalArgumentException.
     */
    public MediaQueryFilter setPage(int page){
        Preconditions.checkArgument(page > 0);
        parameters.put(PAGE, String.valueOf(page));
        return this;
    }

    public MediaQueryFilter setLimit(int limit){
        parameters.put(LIMIT, String.valueOf(limit));
        return this;
    }

    public MediaQueryFilter setView(MediaView view){
        String v = "";
        switch(view){
            case EXTENDED:
                v = "extended";
                break;
            case FULL:
                v = "full";
                break;
            case PARTIAL:
                v = "partial";
                break;
            case LINK:
                v = "link";
        }

        parameters.put(VIEW, v);
        return this;
    }

    public MediaQueryFilter setQueryLink(Link link) {
        queryLink = link;
        return this;
    }

    /**
     * The shape is {"query":{"terms":[...]}} followed by each parameter at the top level, e.g.
     * "limit":"300","view":"partial"; on a serialization failure the stack trace is printed and
     * null is returned.
     */
    @Override
    public String toString() {
        Map main = new LinkedHashMap();
        Map query = new HashMap();
        query.put(TERMS, terms);
        main.put(QUERY, query);

        main.putAll(parameters);

        String result = null;
        final ObjectMapper mapper = JsonHelper.getObjectMapper();
        try {
            result = mapper.writeValueAsString(main);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Query from Hal ReadableRepresentation
     */
    public MediaQueryFilter(@NonNull ReadableRepresentation readableRepresentation) {
        terms = new ArrayList<>();
        parameters = new LinkedHashMap<>();
        // A representation without "query" gives an empty filter; each term is copied into a
        // mutable HashMap, so in-place edits here leave the representation's maps alone.
        Map query = (Map) readableRepresentation.getValue(QUERY);
        if (query == null)
            return;
        for (Map term : (ArrayList<Map>) query.get(TERMS)) {
            Map termCopy = new HashMap<>();
            termCopy.putAll(term);
            terms.add(termCopy);
        }
    }

    /**
     * Resets parameters and optionNames, so parameters set earlier are lost; a null rr leaves both
     * empty. For provider and category, an option carrying its own "options" is read at once;
     * otherwise the link named by its "list" value is fetched in the background.
     */
    public void getOptionsFromRR(ReadableRepresentation rr){
        parameters = new LinkedHashMap<>();
        optionNames = new LinkedList<>();
        if (rr == null)
            return;

        List<Map> options = (List) rr.getValue("options");
        options.toString();

        for (Map option : options) {
            optionNames.add((String) option.get("name"));
            switch ( (String) option.get("name") ) {
                // Inline providers are read from the representation's embedded
                // "xrtv:provider-option" resources, not from the option entry itself.
                case PROVIDER:
                    if (!option.containsKey("options"))
                        getProviderData(rr.getLinkByRel((String) option.get("list")));
                    else
                        loadProviders(rr);
                    break;
                case CATEGORY:
                    if (!option.containsKey("options"))
                        getCategoriesData(rr.getLinkByRel((String) option.get("list")));
                    else {
                        // Each inline option map becomes a MediaCategory directly, with no network
                        // request.
                        List<Map> options1 = (List<Map>) option.get("options");
                        List<MediaCategory> categories = new LinkedList<>();
                        for (Map m : options1){
                            MediaCategory mediaCategory = new MediaCategory(m);
                            categories.add(mediaCategory);
                        }
                        this.categories = categories;
                    }
                    break;
                case ORDER:
                    List<Pair<Object, Object>> optionValues = new LinkedList<>();
                    List<Map> orderOptions = (List<Map>) option.get("options");
                    for (Map orderOption : orderOptions){
                        optionValues.add(new Pair<>(
                                orderOption.get("label"),
                                orderOption.get("value"))
                        );
                    }
                    break;
            }
        }

    }

    /**
     * Cancels any category load still running, so its result is not delivered over a newer one. It
     * runs on the thread-pool executor and can overlap the provider load; "&limit=300" is appended
     * with an ampersand, so the href must already carry a query string.
     */
    public void getCategoriesData(Link link){
        if (categoryTask != null)
            categoryTask.cancel(true);
        categoryTask = new AsyncHALContentTask(callbacks, R.id.async_task_load_category_options){
            @Override
            public void onPostExecute(Void result) {
                // AsyncTask runs this on the main thread; categories is set from the embedded
                // media-item resources before the base handling runs, and a load without a
                // representation leaves it unchanged.
                if (getTaskRR() != null) {
                    List rrs = getTaskRR().getResourcesByRel(getContext().getString(R.string.xrtv_media_item));
                    if (rrs != null)
                        setMediaCategoryOptionsRR(rrs);
                }
                super.onPostExecute(result);
            }
        };
        categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link.getHref().concat("&limit=300"));
    }

    /**
     * Same pattern as getCategoriesData, also asking for the full view; the result goes through
     * loadProviders.
     */
    public void getProviderData(Link link){
        if (providerTask != null)
            providerTask.cancel(true);
        providerTask = new AsyncHALContentTask(callbacks, R.id.async_task_load_provider_options){
            @Override
            public void onPostExecute(Void result) {
                if (getTaskRR() != null)
                    loadProviders(getTaskRR());
                super.onPostExecute(result);
            }
        };
        providerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                link.getHref().concat("&limit=300").concat("&view=full"));
    }

    /**
     * Replaces providers with one MediaProvider per embedded "xrtv:provider-option" resource;
     * having none still gives an empty, loaded list.
     */
    public final void loadProviders(@NonNull ReadableRepresentation rr){
        List<MediaProvider> providers = new LinkedList<>();
        List<? extends ReadableRepresentation> rrs = rr.getResourcesByRel("xrtv:provider-option");
        for (ReadableRepresentation _rr : rrs) {
            MediaProvider provider = new MediaProvider(_rr);
            providers.add(provider);
        }

        this.providers = providers;
    }

    /**
     * Replaces categories with one MediaCategory per representation, keeping their order.
     */
    public void setMediaCategoryOptionsRR(@NonNull List<ReadableRepresentation> rrs){
        List<MediaCategory> categories = new LinkedList<>();
        for (ReadableRepresentation rr : rrs) {
            MediaCategory category = new MediaCategory(rr);
            categories.add(category);
        }
        this.categories = categories;
    }

    public boolean hasCategories() {
        return categories != null;
    }

    public boolean hasProviders() {
        return providers != null;
    }

    /**
     * Uses an exact, case-sensitive match and takes the first category with that name; returns
     * false when categories are not loaded or none match.
     */
    public boolean setCategoryTermByName(String name){
        if (categories == null)
            return false;
        for (Media c : categories) {
            if (c.getName().equals(name)) {
                addCategoriesTerm(Collections.singletonList((MediaCategory) c));
                return true;
            }
        }
        return false;
    }

    public ImmutableSet<MediaCategory> setCategoryTermsByName(@NonNull String[] categories){
        return setCategoryTermsByName(ImmutableSet.copyOf(categories));
    }

    /**
     * Each loaded category, in list order, is matched against the names still left; a matched name
     * is removed, so it selects at most one category, and the loop stops once every name is used.
     * E.g. names news and sport against categories news, film, sport select news and sport and add
     * one term joining both. Unknown names are ignored.
     */
    public ImmutableSet<MediaCategory> setCategoryTermsByName(Collection<String> categoriesNames){
        ImmutableSet.Builder<MediaCategory> builder = ImmutableSet.builder();

        // Copying keeps the removals away from the caller's collection and collapses duplicate
        // names.
        HashSet<String> categoryNames = new HashSet<>(categoriesNames);

        if (categories == null)
            return builder.build();

        for (Media c : categories) {

            if (categoryNames.size() == 0)
                break;

            Optional<MediaCategory> mediaCategory = Optional.absent();
            Optional<String> name = Optional.absent();

            for (String categoryName : categoryNames) {
                if (c.getName().equals(categoryName)) {
                    mediaCategory = Optional.of((MediaCategory) c);
                    name = Optional.of(categoryName);
                    break;
                }
            }

            if (mediaCategory.isPresent()) {
                builder.add(mediaCategory.get());
            }

            if (name.isPresent()) {
                categoryNames.remove(name.get());
            }
        }

        ImmutableSet<MediaCategory> selectedCategories = builder.build();
        if (selectedCategories.size() > 0) {
            addCategoriesTerm(selectedCategories);
        }

        return selectedCategories;
    }
}
