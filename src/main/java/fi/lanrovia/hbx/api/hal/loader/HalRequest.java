/*
 * Immutable description of one HAL call: its method and path, an optional body, a required
 * transform applied to a successful result, and an optional thenable run on the response. Requests
 * are made through the Builder and turned into a HalLoader with toLoader. Requests can be chained
 * because HalLoader executes any HalRequest that a thenable returns, and thenOpenLinkByName builds
 * such a thenable that follows a named link.
 */
package fi.lanrovia.hbx.api.hal.loader;

import android.app.Activity;

import com.google.common.base.Optional;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm;
import fi.lanrovia.hbx.api.hal.transform.Transform;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

public class HalRequest
{
    public enum Method { GET, POST, DELETE };
    
    public final Method method;
    
    public final String path;
    
    public final Optional<Object> body;
    
    public final Transform transform;
    
    public final Optional<HalThenable> thenable;

    private HalRequest(final Method method, 
                       final String path, 
                       final Object body, 
                       final Transform transform,
                       final HalThenable thenable)
    {
        this.method = method;
        this.path = path;
        this.body = Optional.fromNullable(body);
        // The transform is the only field checked here, so build() throws NullPointerException
        // when the builder's transform was never set.
        this.transform = checkNotNull(transform);
        this.thenable = Optional.fromNullable(thenable);
    }
    
    public static Builder builder()
    {
        return new Builder();
    }
    
    public Optional<Object> getBody()
    {
        return body;
    }
    
    public Method getMethod()
    {
        return method;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public Optional<HalThenable> getThenable()
    {
        return thenable;
    }
    
    public Transform getTransform()
    {
        return transform;
    }

    public static class Builder
    {
        public HalRequest.Method method;
        
        public String path;
        
        public Object body;
        
        public HalThenable thenable;
        
        public Transform transform;
        
        /**
         * Only the method has a default; path, body, thenable and transform start as null, and
         * each setter rejects null.
         */
        public Builder()
        {
            // set default verb
            this.method = HalRequest.Method.GET;
        }

        public Builder body(final Object body)
        {
            this.body = checkNotNull(body);
            return this;
        }

        public HalRequest build()
        {
            checkNotNull(method);
            
            // A path may be left out only when the body is an IntentForm, which HalLoader sends
            // for POST through sendForm rather than by path.
            if (body == null || !(body instanceof IntentForm))
            {
                checkNotNull(path);
            }
            
            return new HalRequest(method, path, body, transform, thenable);
        }
        
        public Builder method(final Method method)
        {
            this.method = checkNotNull(method);
            return this;
        }
        
        public Builder path(final String path)
        {
            this.path = checkNotNull(path);
            return this;
        }
        
        public Builder then(final HalThenable then)
        {
            this.thenable = checkNotNull(then);
            return this;
        }
        
        public Builder transform(final Transform transform)
        {
            this.transform = checkNotNull(transform);
            return this;
        }
    }
    
    public HalLoader toLoader(final Activity activity)
    {
        return HalLoader.from(activity, this);
    }
    
    public static HalThenable thenOpenLinkByName(final String rel)
    {
        return new HalThenable()
        {
            @Nullable
            @Override
            public Object apply(@Nullable Object response)
            {
                // Returns null when the response or its body is missing or the link is absent,
                // which ends the chain in HalLoader with an empty body.
                HalRequest nextRequest = null;
                HalResponse halResponse = (HalResponse) response;
                
                if (halResponse != null && halResponse.getBody().isPresent())
                {
                    // The body must already be a ReadableRepresentation, so the first request's
                    // transform has to leave it as one; otherwise this cast throws
                    // ClassCastException.
                    Link nextLink = ((ReadableRepresentation) halResponse.getBody().get()).getLinkByRel(rel);
                    
                    if (nextLink != null)
                    {
                        // The follow-up is always a GET of the link's href with TRANSFORM_NOOP,
                        // whatever the first request's method was.
                        nextRequest = HalRequest.builder()
                            .method(HalRequest.Method.GET)
                            .path(nextLink.getHref())
                            .transform(Transform.TRANSFORM_NOOP)
                            .build();
                    }
                }
                
                return nextRequest;
            }
        };
    }
    
    @Override
    public String toString()
    {
        // Prints as HalRequest<GET,path>, or with a body as HalRequest<POST,path,body>, using the
        // body's own toString.
        return "HalRequest<" + method + "," + path +
            (body.isPresent() ? "," + body.get() : "") + '>';
    }
}
