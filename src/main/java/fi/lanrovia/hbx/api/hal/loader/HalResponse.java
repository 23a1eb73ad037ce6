/*
 * Immutable result of a HalLoader request: the HTTP response code, an optional body holding the
 * transformed or thenable-produced object, and the error representation read on failure.
 */
package fi.lanrovia.hbx.api.hal.loader;

import com.google.common.base.Optional;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

public class HalResponse
{
    public final int responseCode;
    
    public final Optional<Object> body;
    
    public final ReadableRepresentation error;
    
    /**
     * A null body becomes an absent Optional, while a null error stays null, so callers compare
     * getError() against null.
     */
    public HalResponse(final int responseCode, final Object body, final ReadableRepresentation error)
    {
        this.responseCode = responseCode;
        this.body = Optional.fromNullable(body);
        this.error = error;
    }
    
    public static HalResponse from(final int responseCode, final Object body)
    {
        return new HalResponse(responseCode, body, null);
    }
    
    public static HalResponse from(final int responseCode, final Object body, final ReadableRepresentation error)
    {
        return new HalResponse(responseCode, body, error);
    }
    
    public Optional<Object> getBody()
    {
        return body;
    }
    
    public ReadableRepresentation getError()
    {
        return error;
    }
    
    public int getResponseCode()
    {
        return responseCode;
    }
}
