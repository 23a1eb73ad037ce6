package com.telvinex.AppPlayerCommonFeatures;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds ad configuration as one JSON tree, loaded from a file and then changed by setters. String
 * values of the form "^/..." refer to other entries and are resolved on read.
 */
public class AdConfig
{
    public static final String          TAG                         = "@@@AdConfig";

    public final static String          mFilename                   = "/sdcard/ad_config.json";    // the file in /sdcard that we read from
    public final static String          mFileBasename               = "ad_config.json";    // the file in the assets folder that we read from (just to make it easy on developers)

    public String                       mFileStr                    = null;            // string read from file
    public JSONObject                   mJSON                       = null;            // JSON built from string read from file, or added as data structure
    public final CAdFlowManager         mAdFlowManager;                 // owner, provides the app context and toasts

    public long                         mLastModified               = 0;               // timestamp of when the config file was last modified (or zero if that was never detected)

    private final Set<String>           mRefsInProgress             = new HashSet<>(); // reference strings currently being resolved

    /**
     * Recursively merges obj into end, in place. Values from obj replace those in end,
     * except that JSON objects present in both are merged recursively.
     *
     * @param obj The object whose values are merged into end
     * @param end The object to be merged into (in-place!)
     * @return end
     */
    public static JSONObject mergeJSONRecursively( JSONObject obj,
                                                   JSONObject end )
    {
        String key;
        Iterator<String> keys;
        Object val;
        Object field;

        // Values that are JSON objects in end are changed in place, so anyone holding those
        // objects sees the merge too.
        keys = obj.keys();

        while( keys.hasNext() )
        {
            field = keys.next();
            if( field instanceof String )
            {
                key = (String) field;
                try
                {
                    val = obj.get( key );
                }
                catch( JSONException e )
                {
                    voLog.w(TAG, "unexpected JSON exception : " + e.getMessage());
                    continue;
                }

                // A key missing from end is copied as is, so JSONObject.NULL from obj is stored
                // too.
                if( !end.has( key ) )
                {
                    // it does not exist in base, so we set it in any case (even if null)
                    try
                    {
                        end.put( key, val );
                    }
                    catch( JSONException e )
                    {
                        voLog.w( TAG, "failed to set key " + key + " to " + val + " : " + e.getMessage() );
                    }
                    continue;
                }
                else if( val instanceof JSONObject )
                {
                    // it exists in base, and both structures have a JSON object, so we recurse
                    JSONObject subEnd = end.optJSONObject( key );   // get the JSON object saved in base at that key
                    // If end holds a non-object at this key, the new object replaces it instead of
                    // being merged.
                    if( subEnd != null )
                    {
                        mergeJSONRecursively( (JSONObject) val, subEnd );
                        // subEnd is the object held by end, so the changes are already reflected there
                        continue;
                    }
                    // must have be non-JSON before, so we take the new JSON as better
                }

                // it exists in base, and is not a merge case, so the new replaces it
                try
                {
                    end.put( key, val );
                }
                catch( JSONException e )
                {
                    voLog.w( TAG, "failed to set " + key + " = " + val + " : " + e.getMessage() );
                }

            }
            else
            {
                voLog.i( TAG, "skipped non-string key: " + field );
            }
        }

        return end;
    }

    /**
     * A helper function to read the contents of a file into a string.
     * Closes the file reader before returning.
     * Throws an exception if anything goes wrong.
     *
     * @param filename
     * @param isInAssets true if the filename should be looked for in the app's assets
     * @return
     * @throws IOException
     */
    private String readFile( String filename, boolean isInAssets ) throws IOException
    {
        // A reader left null by a failed open means nothing to close; the exception still reaches
        // the caller.
        BufferedReader reader = null;
        try
        {
            if( isInAssets )
            {
                InputStream in = mAdFlowManager.getAppContext().getAssets().open( filename );
                // AssetManager.open throws when the asset is missing, so the caller must handle
                // IOException as well as null.
                if( in == null )
                {
                    voLog.i( TAG, "There is no assets/" + filename );
                    return null;
                }
                reader = new BufferedReader( new InputStreamReader( in ) );
            }
            else
            {
                reader = new BufferedReader( new FileReader( filename ) );
            }

            StringBuilder builder = new StringBuilder();

            char[] buffer = new char[8192];
            int read;
            // Stops at -1 (end of stream); a zero-length read cannot occur with a non-empty
            // buffer.
            while( (read = reader.read( buffer, 0, buffer.length )) > 0 )
            {
                builder.append( buffer, 0, read );
            }

            return builder.toString();
        }
        finally
        {
            if( reader != null )
            {
                reader.close();
            }
        }
    }

    public AdConfig( CAdFlowManager adFlowManger )
    {
        mAdFlowManager = adFlowManger;
        // Loads configuration at construction, so the owner must already provide an app context.
        initFromFile();
    }


    /**
     * A function to replace a value with the referenced value in the JSON object, if any.
     * A reference is a string of the form "^/name", "^/group/name" or "^/group/name/field".
     * @param value The possibly replaceable value
     * @param paramName The name of the parameter in question, used for logging
     * @return Either value or some other value
     */
    public Object replaceReferencedParam( Object value, String paramName )
    {
        if( !(value instanceof String) )
        {
            return resolveReferencedParam( value, paramName );
        }
        String refStr = (String) value;
        if( !mRefsInProgress.add( refStr ) )
        {
            // the same reference is already being resolved further up, so it is left unresolved
            voLog.w( TAG, "circular reference " + refStr + (paramName != null ? " in " + paramName : "") );
            return value;
        }
        try
        {
            return resolveReferencedParam( value, paramName );
        }
        finally
        {
            mRefsInProgress.remove( refStr );
        }
    }

    private Object resolveReferencedParam( Object value, String paramName )
    {
        if( value == null )
        {
            return null;
        }
        if( !(value instanceof String) )
        {
            return value;
        }

        String valueStr;
        try
        {
            valueStr = (String) value;
        }
        catch( ClassCastException e )
        {
            return value;
        }

        if( !valueStr.startsWith( "^/" ) )
        {
            return value;
        }

        String shortValueStr = valueStr.substring( 2 );
        if( shortValueStr.isEmpty() )
        {
            return value;
        }

        // Searching from index 1 lets a leading slash become part of the name. For example "^//a"
        // looks up key "/a", and "^/g/k" finds the slash at 1 and splits into group "g" and key
        // "k".
        int s1 = shortValueStr.indexOf( "/", 1 );    // a '/' at the very beginning is not treated as a separator
        if( s1 == -1 )  // there was no '/' or it only appeared at the beginning
        {
            // A one-word reference resolves at the top level; that lookup resolves its own
            // references again, so chained references follow, and a reference cycle is left
            // unresolved where it closes.
            value = getObjectParam( shortValueStr, null, null );
            if( paramName != null )
            {
                voLog.i( TAG, paramName + " takes the value of " + shortValueStr + " = " + value );
            }
            return value;
        }

        String groupNameStr = shortValueStr.substring( 0, s1 );
        shortValueStr = shortValueStr.substring( s1 + 1 );
        int s2 = shortValueStr.indexOf( "/" );

        if( s2 == -1 )  // there was only one '/'
        {
            // An empty key, as in "^/g/", leaves the original string unresolved.
            if( groupNameStr == null || groupNameStr.isEmpty() || shortValueStr.isEmpty() )
            {
                return value;
            }

            value = getObjectParam( shortValueStr, groupNameStr, null );
            if( paramName != null )
            {
                voLog.i( TAG, paramName + " takes the value of " + groupNameStr + "/" + shortValueStr + " = " + value );
            }
            return value;
        }

        // if we reached here, we had at least 3 slash-separated words

        String fileNameStr = shortValueStr.substring( 0, s2 );
        String objNameStr = shortValueStr.substring( s2 + 1 );

        if( fileNameStr == null || fileNameStr.isEmpty() || objNameStr == null || objNameStr.isEmpty() )
        {
            return value;
        }

        Object newValue = getObjectParam( fileNameStr, groupNameStr, null );
        if( newValue == null || !(newValue instanceof JSONObject) )
        {
            // the parameter didn't exist, or it did but was not a JSON object
            return value;
        }

        JSONObject newValueJSON;

        try
        {
            newValueJSON = (JSONObject) newValue;
        }
        catch( ClassCastException e )
        {
            return value;
        }

        // The field is read raw, so a reference stored in it is not resolved further, and a
        // missing field gives null, not the original string.
        value = newValueJSON.opt( objNameStr );

        if( paramName != null )
        {
            voLog.i( TAG,
                     new StringBuilder( paramName ).append( " takes the value of " )
                        .append( groupNameStr ).append( "/" ).append( fileNameStr ).append( "/" ).append( objNameStr )
                        .append( " = " ).append( value ).toString() );
        }
        return value;
    }

    /**
     * A helper function to dump the current JSON contents to logcat in nice json format.
     */
    public void dump()
    {
        if( mJSON == null )
        {
            voLog.i( TAG, "AdConfig Dump: no data" );
            return;
        }
        try
        {
            voLog.i( TAG, "AdConfig Dump: " + mJSON.toString( 2 ) );
        }
        catch( JSONException e )
        {
            voLog.w( TAG, "Failed to convert mJSON to string: " + e.getMessage() );
        }
    }

    /**
     * A function to get the specified parameter after processing any referenced replacements.
     * For example, if outerParam = "^/inner",
     * and  innerParam = "abcde"
     * then getter("outerParam") returns "abcde".
     *
     * @param key The name of the parameter to retrieve
     * @param groupName The field in which to look up key
     * @param defaultValue returned if it cannot be obtained
     * @return Retrieved parameter
     */
    public Object getObjectParam( String key,
                                  String groupName,
                                  Object defaultValue )
    {
        if( mJSON == null )
        {
            return defaultValue;
        }

        JSONObject myJSON = mJSON;

        if( groupName != null )     // a group name was specified, so we need to process that before we can get to the value in question
        {
            // The group is looked up through getObjectParam, so a group stored as a reference
            // string is resolved before use.
            Object container = getObjectParam( groupName, null, null );
            if( container == null || !(container instanceof JSONObject) )
            {
                return defaultValue;
            }
            myJSON = (JSONObject) container;
        }

        if( myJSON == null )
        {
            return defaultValue;
        }

        Object value = myJSON.opt( key );
        if( value == null )
        {
            return defaultValue;
        }

        if( groupName != null )
        {
            // The qualified name is only used for log messages.
            key = groupName + "/" + key;
        }
        value = replaceReferencedParam( value, key );
        // A reference that resolves to nothing falls back to defaultValue.
        return value == null ? defaultValue : value;
    }

    /**
     * A function to get the specified boolean parameter after processing any referenced replacements.
     * Will attempt to parse values of type String if it is not already of type Boolean.
     * For example, if outerParam = "^/inner",
     * and  innerParam = false
     * then getBooleanParam("outerParam") returns false.
     *
     * @param key The name of the parameter to retrieve
     * @param groupName The field in which to look up key
     * @param defaultValue returned if it cannot be obtained
     * @return Retrieved parameter
     */
    public Boolean getBooleanParam( String key,
                                    String groupName,
                                    Boolean defaultValue )
    {
        // The default goes through the same conversion, and a null result is returned as null.
        Object value = getObjectParam( key, groupName, defaultValue );

        if( value == null )
        {
            return null;
        }

        Boolean r;

        if( value instanceof String )
        {
            try
            {
                // Any string other than "true", ignoring case, gives false, never null.
                r = Boolean.valueOf( (String) value );
            }
            catch( ClassCastException e )
            {
                return null;
            }
        }
        else
        {
            try
            {
                r = (Boolean) value;
            }
            catch( ClassCastException e )
            {
                voLog.e( TAG, "Type of value is not Boolean for " + key );
                return null;
            }
        }

        return r;
    }

    /**
     * A function to get the specified JSON object parameter after processing any referenced replacements.
     * The object returned is the stored object itself, not a copy.
     * Any of its direct values that are references ("^/...") are replaced in place with the referenced values.
     *
     * @param key The name of the parameter to retrieve
     * @param groupName The field in which to look up key
     * @param defaultValue returned if it cannot be obtained
     * @return Retrieved parameter
     */
    public JSONObject getJSONParam( String key,
                                    String groupName,
                                    JSONObject defaultValue )
    {
        // The default is returned only when the key is absent; a value of another type returns
        // null.
        Object value = getObjectParam( key, groupName, null );

        if( value == null )
        {
            return defaultValue;
        }

        JSONObject r;
        try
        {
            r = (JSONObject) value;
        }
        catch( ClassCastException e )
        {
            voLog.e( TAG, "Type of value is not JSONObject for " + key );
            return null;
        }

        String iKey;
        List<String> keyList;
        Iterator<String> keys;
        Object iVal;

        if( groupName != null )
        {
            key = groupName + "/" + key;
        }

        // Keys are copied first because the loop below calls put on r while walking them.
        keyList = new ArrayList<>();
        keys = r.keys();
        while( keys.hasNext() )
        {
            keyList.add( keys.next() );
        }

        for( Object iField : keyList )
        {
            if( iField instanceof String )
            {
                iKey = (String) iField;
                try
                {
                    iVal = r.get( iKey );
                }
                catch( JSONException e )
                {
                    voLog.w(TAG, "unexpected JSON exception : " + e.getMessage());
                    continue;
                }

                if( iVal == null )
                {
                    continue;
                }

                Object replVal = replaceReferencedParam( iVal, key + "/" + iKey );
                if( replVal != iVal )
                {
                    try
                    {
                        // Resolved references are written back into the stored configuration, so
                        // the next read sees the plain value, not the reference.
                        r.put( iKey, replVal );
                    }
                    catch( JSONException e )
                    {
                        voLog.w( TAG, "failed to set " + iKey + " = " + replVal + " : " + e.getMessage() );
                    }
                }

            }
            else
            {
                voLog.i( TAG, "skipped non-string key: " + iField );
            }
        }

        return r;
    }

    /**
     * A function to get the specified HashMap<String,String> parameter after processing any referenced replacements.
     * All values of the stored JSON object are converted to strings.
     *
     * @param key The name of the parameter to retrieve
     * @param groupName The field in which to look up key
     * @param defaultValue returned if it cannot be obtained
     * @return Retrieved parameter
     */
    public HashMap getHashStrStrParam( String key,
                                       String groupName,
                                       HashMap defaultValue )
    {
        JSONObject jObj = getJSONParam( key, groupName, null );

        if( jObj == null )
        {
            return defaultValue;
        }

        HashMap mapped = new HashMap<>();

        jsonToHashStrStr( jObj, mapped );

        return mapped;
    }

    /**
     * A function to get the specified integer parameter after processing any referenced replacements. For example,
     * if outerParam = "^/inner", and innerParam = 4 then getIntegerParam("outerParam") returns 4.
     *
     * @param key The name of the parameter to retrieve
     * @param groupName The field in which to look up key
     * @param defaultValue returned if it cannot be obtained
     * @return Retrieved parameter
     */
    public Integer getIntegerParam( String key,
                                    String groupName,
                                    Integer defaultValue )
    {
        // Only values stored as Integer pass; a JSON number parsed as Long or Double, or a numeric
        // string, logs an error and returns null.
        Object value = getObjectParam( key, groupName, defaultValue );

        if( value == null )
        {
            return null;
        }

        Integer r;
        try
        {
            r = (Integer) value;
        }
        catch( ClassCastException e )
        {
            voLog.e( TAG, "Type of value is not Integer for " + key );
            return null;
        }

        return r;
    }

    /**
     * A function to get the specified string parameter after processing any referenced replacements. For example, if
     * outerParam = "^/inner" and innerParam = "abcde", then getStringParam("outerParam") returns "abcde".
     *
     * @param key The name of the parameter to retrieve
     * @param groupName The field in which to look up key
     * @param defaultValue returned if it cannot be obtained
     * @return Retrieved parameter
     */
    public String getStringParam( String key,
                                  String groupName,
                                  String defaultValue )
    {
        Object value = getObjectParam( key, groupName, defaultValue );

        if( value == null )
        {
            return null;
        }

        // Any stored type is accepted and turned into text with toString.
        return value.toString();
    }

    /**
     * Translate a HashMap<String,String> to a JSON object.
     * @param src is a hashmap with String keys and values
     * @return A new JSONObject containing all key-value pairs in src as strings
     */
    public JSONObject hashStrStrToJson( HashMap src )
    {
        JSONObject dst = new JSONObject();
        String tgtKey;
        String tgtVal;

        for( Object srcKey : src.keySet() )
        {
            // Keys and values must be Strings; anything else throws ClassCastException to the
            // caller.
            tgtKey = (String) srcKey;
            tgtVal = (String) src.get( tgtKey );
            try
            {
                dst.put( tgtKey, tgtVal );
            }
            catch( JSONException e )
            {
                voLog.w( TAG, "failed to set key " + tgtKey + " = " + tgtVal + " : " + e.getMessage() );
            }
        }

        return dst;
    }

    /**
     * A function to read in a file, parse it into a json structure and collect configuration data from it.
     * If /sdcard/ad_config.json exists it is read (when modified since the last read),
     * otherwise assets/ad_config.json is read.
     */
    public void initFromFile()
    {

        String filenameStr = null;

        voLog.i( TAG, "STARTING initFromFile()" );
        File f;
        f = new File( mFilename );

        // The file on /sdcard takes priority; the bundled asset is only a fallback when it is
        // absent.
        if( !f.exists() )
        {
            voLog.i( TAG, "There is no file " + mFilename );

            // the file was there before and has been removed
            if( mLastModified > 0 )
            {
                mAdFlowManager.makeToast( "File " + mFilename + " disappeared!" );
                mLastModified = 0;
            }

            try
            {
                filenameStr = readFile( mFileBasename, true );
            }
            catch( IOException e )
            {
                filenameStr = null;
            }

            if( filenameStr == null )
            {
                // With neither file readable all configuration is dropped, including values set
                // earlier through setters.
                mJSON = null;
                return;
            }

            voLog.i( TAG, "Read file assets/" + mFileBasename + ". Contents:\n" + filenameStr );
            mFileStr = filenameStr;

        }
        else
        {
            voLog.i( TAG, "found file " + mFilename );

            long mod = f.lastModified();
            // When the file is unchanged mFileStr keeps the earlier text, and it is still parsed
            // again below.
            if( mod > mLastModified )
            {
                // the file has been modified since we last read
                try
                {
                    filenameStr = readFile( mFilename, false );
                }
                catch( IOException e )
                {
                    mAdFlowManager.makeToast( "Error reading file " + mFilename );
                    // A read error keeps the previous mJSON and mLastModified, so the next call
                    // tries again.
                    return;
                }

                voLog.i( TAG, "Read file " + mFilename + ". Contents:\n" + filenameStr );
                mFileStr = filenameStr;
            }

            mLastModified = mod;
        }

        // clear JSON, fill it in from string
        mJSON = null;
        // The source name passed on is always the /sdcard path, even when the text came from the
        // asset.
        updateFromString( mFileStr, mFilename );

        dump();
    }

    /**
     * Convert the src JSON object to a map of str:str, logging and skipping any invalid keys.
     *
     * @param src is any JSON object
     * @param dst receives the key-value pairs, values converted to strings
     */
    public void jsonToHashStrStr( JSONObject src, HashMap dst )
    {
        String tgtKey;
        Iterator<String> keys;
        Object iField;
        Object iVal;

        keys = src.keys();
        while( keys.hasNext() )
        {
            iField = keys.next();
            if( iField instanceof String )
            {
                tgtKey = (String) iField;
                try
                {
                    iVal = src.get( tgtKey );
                }
                catch( JSONException e )
                {
                    voLog.w(TAG, "unexpected JSON exception : " + e.getMessage());
                    continue;
                }

                // Values become text through toString, so nested objects become their JSON text
                // and JSONObject.NULL becomes "null".
                iVal.toString();
                dst.put( tgtKey, iVal.toString() );
            }
            else
            {
                voLog.i( TAG, "skipped non-string key: " + iField );
            }
        }
    }

    /**
     * A function that removes the specified key. Does nothing if it does not exist, including if there is no data.
     *
     * @param key
     */
    public void removeParam( String key )
    {
        if( mJSON == null )
        {
            return;
        }

        // Only top-level keys can be removed.
        mJSON.remove( key );
    }

    /**
     * A function that sets the specified boolean parameter as the input value.
     *
     * @param key The name of the parameter to set
     * @param value The value to which the parameter will be set
     */
    public void setBooleanParam( String key,
                                 boolean value )
    {
        if( mJSON == null )
        {
            mJSON = new JSONObject();
        }

        try
        {
            mJSON.put( key, value );
        }
        catch( JSONException e )
        {
            voLog.w(TAG, new StringBuilder( "failed to set param " ).append( key ).append( " = " )
                                                              .append( value ).append( " : " ).append( e.getMessage() ).toString() );
        }
    }

    /**
     * Serialize a str:obj hashmap to json to attach as a parameter.
     * Will overwrite any existing data at the given key.
     * 'null' counts as existing data.
     *
     * @param key
     * @param toEncode is any valid hashmap with String keys. The values may be String, Boolean, Integer, or a str:str HashMap; others are skipped.
     */
    public void setHashStrObjParam( String key,
                                     HashMap toEncode )
    {
        String tgtKey;
        Object tgtVal;
        JSONObject fla;
        JSONObject child;
        HashMap hash2;
        HashMap hash3;
        Set keySet;

        if( mJSON == null )
        {
            mJSON = new JSONObject();
        }

        if( toEncode == null )
        {
            try
            {
                // Storing null through put removes the key, not storing a null value.
                mJSON.put( key, null );
            }
            catch( JSONException e )
            {
                voLog.w(TAG, "failed to set param " + key + " to null : " + e.getMessage());
            }
            return;
        }

        fla = new JSONObject();
        keySet = toEncode.keySet();
        for( Object srKey : keySet )
        {
            tgtKey = (String) srKey;
            tgtVal = toEncode.get( tgtKey );
            // Only String, Boolean and Integer are kept as values; other types, such as Long or
            // Double, are silently dropped.
            if( (tgtVal instanceof String) || (tgtVal instanceof Boolean) || (tgtVal instanceof Integer) )
            {
                try
                {
                    fla.put( tgtKey, tgtVal );
                }
                catch( JSONException e )
                {
                    voLog.w( TAG, new StringBuilder( "failed to set key " ).append( tgtKey )
                                                                       .append( " = " ).append( tgtVal ).append( " : " )
                                                                       .append( e.getMessage() ).toString() );
                }
                continue;
            }

            if( tgtVal instanceof HashMap )
            {
                hash2 = null;
                try
                {
                    hash3 = (HashMap) tgtVal;
                    hash2 = hash3;

                }
                catch( ClassCastException e )
                {
                    voLog.w( TAG, "key " + tgtKey + " = " + tgtVal + ": unsupported type" );
                }
                if( hash2 != null )
                {
                    // Nested maps must hold only String keys and values, since hashStrStrToJson
                    // casts both.
                    child = hashStrStrToJson( hash2 );
                    try
                    {
                        fla.put( tgtKey, child );
                    }
                    catch( JSONException e )
                    {
                        voLog.w( TAG, "failed to set key " + tgtKey + " : " + e.getMessage() );
                    }
                }
                continue;
            }
        }

        try
        {
            // The whole entry is replaced, not merged with what was at the key before.
            mJSON.put( key, fla );
        }
        catch( JSONException e )
        {
            voLog.w( TAG, "failed to set param " + key + " : " + e.getMessage() );
        }


    }

    /**
     * Serialize a str:str hashmap to json to attach as a parameter.
     * Will overwrite any existing data at the given key.
     * 'null' counts as existing data.
     *
     * @param key
     * @param toEncode is any valid hashmap with String keys and values. Results in mJSON[key][subkey] = subval
     */
    public void setHashStrStrParam( String key,
                                    HashMap toEncode )
    {
        String tgtKey;
        String tgtVal;
        JSONObject fla;
        Set keySet;

        if( mJSON == null )
        {
            mJSON = new JSONObject();
        }

        if( toEncode == null )
        {
            try
            {
                mJSON.put( key, null );
            }
            catch( JSONException e )
            {
                voLog.w(TAG, "failed to set param " + key + " to null : " + e.getMessage());
            }
            return;
        }

        fla = new JSONObject();
        keySet = toEncode.keySet();
        for( Object srKey : keySet )
        {
            tgtKey  = (String) srKey;
            // A non-String value throws ClassCastException to the caller, and nothing from the map
            // is stored.
            tgtVal  = (String) toEncode.get( tgtKey );
            try
            {
                fla.put( tgtKey, tgtVal );
            }
            catch( JSONException e )
            {
                voLog.w(TAG, "failed to set key " + tgtKey + " = " + tgtVal + " : " + e.getMessage());
            }
        }

        try
        {
            mJSON.put( key, fla );
        }
        catch( JSONException e )
        {
            voLog.w( TAG, "failed to set param " + key + " : " + e.getMessage() );
        }
    }

    /**
     * A function that sets the specified integer parameter as the input value.
     *
     * @param key The name of the parameter to set
     * @param value The value to which the parameter will be set
     */
    public void setIntegerParam( String key,
                                 int value )
    {
        if( mJSON == null )
        {
            mJSON = new JSONObject();
        }

        try
        {
            mJSON.put( key, value );
        }
        catch( JSONException e )
        {
            voLog.w(TAG, new StringBuilder( "failed to set param " ).append( key ).append( " = " )
                                                              .append( value ).append( " : " ).append( e.getMessage() ).toString() );
        }
    }

    /**
     * A function that sets the specified string parameter as the input value.
     *
     * @param key The name of the parameter to set
     * @param value The value to which the parameter will be set
     */
    public void setStringParam( String key,
                                String value )
    {
        if( mJSON == null )
        {
            mJSON = new JSONObject();
        }

        try
        {
            mJSON.put( key, value );
        }
        catch( JSONException e )
        {
            voLog.w(TAG, "failed to set param " + key + " = " + value + " : " + e.getMessage());
        }
    }

    /**
     * Attempt to update the structure from the given string. If successful, merges the given data with existing data in mJSON.
     *
     * @param str is presumed to be a valid JSON object, nested or flat. The entire thing will be custom merged into mJSON
     * @param errStr indicates the source of the data, shown in error messages
     */
    public void updateFromString(final String str,
                           final String errStr )
    {
        voLog.i( TAG, "Updating AdConfig from string" );
        JSONObject newObject;

        try
        {
            // A null or non-object string fails here and leaves mJSON unchanged.
            newObject = new JSONObject( str );
        }
        catch( JSONException e )
        {
            // The toast is queued five times with a countdown so the error stays on screen longer
            // than one toast.
            for( int i = 0; i < 5; i++ )
            {
                mAdFlowManager.makeToast( "[" + (5-i) + "] " + errStr + " does not contain a valid JSON string: " + getNiceJSONExceptionMsg( e ) );
            }
            return;
        }

        try
        {
            voLog.i( TAG, "adding JSON: " + newObject.toString( 2 ) );
        }
        catch( JSONException e )
        {
            voLog.w( TAG, "Failed to convert new JSON to string: " + e.getMessage() );
        }

        if( mJSON == null )
        {
            mJSON = new JSONObject();
        }

		/*
         * Custom merge: values in the input override values in mJSON,
		 * nested JSON objects are merged recursively.
		 */

        mergeJSONRecursively( newObject, mJSON );
    }

    /**
     * Get an informative, but not too messy, error message from the given JSONException,
     * that is hopefully popup-friendly in predicting where the problem is in a manually-edited ad-config file.
     *
     * @param e The JSONException to create the message for
     * @return A human-readable English message rendered from the given exception
     */
    public String getNiceJSONExceptionMsg( JSONException e )
    {
        String nativeMsg = e.getMessage();

        // Relies on the org.json message form "... at character N of <text>"; anything else is
        // returned unchanged.
        int atChStart = nativeMsg.indexOf( "at character " );
        if( atChStart == -1 )
        {
            return nativeMsg;
        }
        // 13 is the length of "at character ", so this is where the number starts.
        int numChCharPos = atChStart + 13;
        // Without a space after the number this is -1, and the substring below throws
        // StringIndexOutOfBoundsException.
        int afterNumPos = nativeMsg.indexOf( " ", numChCharPos );
        if( atChStart == -1 )
        {
            return nativeMsg;
        }
        String numChStr = nativeMsg.substring( numChCharPos, afterNumPos );
        if( numChStr.isEmpty() )
        {
            return nativeMsg;
        }
        int numCh;
        try
        {
            numCh = Integer.parseInt( numChStr );
        }
        catch( NumberFormatException e2 )
        {
            return nativeMsg;
        }

        StringBuilder msg = new StringBuilder();
        // first line: the message up to the character position
        msg.append( nativeMsg.substring( 0, afterNumPos ) ).append( "\n" );    // end the first line

        // The 4 skipped characters are " of ", so remainderStr starts at the parsed text.
        String remainderStr = nativeMsg.substring( afterNumPos + 4 );     // skip the 4 characters following the number
        int remainderIdFirstBreak = remainderStr.indexOf( "\n" );
        String numLinesToAdd = "";
        boolean haveCurLineNum = (remainderIdFirstBreak != -1);
        int curLineNum = 1;

        // Moves to the line that holds the error, turning the offset into a column. For example,
        // with offset 10 and a first line of length 5, the new offset is 10 - 6 = 4 on line 2.
        while( remainderIdFirstBreak != -1 && numCh > remainderIdFirstBreak )
        {
            numCh = numCh - (remainderIdFirstBreak + 1);
            remainderStr = remainderStr.substring( remainderIdFirstBreak + 1 );
            remainderIdFirstBreak = remainderStr.indexOf( "\n" );
            curLineNum++;
        }

        if( haveCurLineNum )
        {
            numLinesToAdd = new StringBuilder().append( curLineNum ).append( ": " ).toString();
        }

        // Shows at most 80 characters, with the error placed 40 characters from the left.
        int totLineLen = 80;
        int charPutLeft = 40;
        int leftEllipsisInd;
        int rightEllipsisInd;
        int beginLineInd = numCh - charPutLeft;
        String beginLineEllipsis = "";
        if( beginLineInd < 3 )     // if it's just... "..." then there's kind of no point, so just go to the beginning
        {
            beginLineInd = 0;
        }
        else
        {
            beginLineEllipsis = "...";
        }
        leftEllipsisInd = beginLineInd;

        int endLineInd;
        if( remainderIdFirstBreak == -1 )
        {
            endLineInd = remainderStr.length();
        }
        else
        {
            endLineInd = remainderIdFirstBreak;
        }
        int endLineEllipsisInd  = beginLineInd + totLineLen;
        String endLineEllipsis = "";
        if( endLineEllipsisInd > endLineInd )     // the rest of the line fits, so just go to the end
        {
            endLineEllipsisInd = endLineInd;
        }
        else
        {
            endLineEllipsis = "...";
        }
        rightEllipsisInd    = endLineEllipsisInd;

        msg.append( numLinesToAdd );
        msg.append( beginLineEllipsis );
        // The offset is assumed to lie within the line; past its end, substring throws.
        msg.append( remainderStr.substring( leftEllipsisInd, numCh ) );
        msg.append( " <HERE> " );
        msg.append( remainderStr.substring( numCh, rightEllipsisInd ) );
        msg.append( endLineEllipsis );

        return msg.toString();

    }

}
