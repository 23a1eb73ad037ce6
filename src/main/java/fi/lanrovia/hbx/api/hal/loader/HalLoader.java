/*
 * Runs one HalRequest on a background thread as an AndroidX loader and caches the resulting
 * HalResponse. loadInBackground builds a fresh HalReader and calls execute. execute performs the
 * HTTP call for the request's method, passes a non-null HAL result through the request's transform
 * or collects the reader's error representation, and then applies the optional thenable. A
 * thenable that returns another HalRequest is executed recursively in the same background call,
 * which chains requests. The result field is the cache shared by deliverResult, onStartLoading,
 * onCanceled and onReset.
 */
package fi.lanrovia.hbx.api.hal.loader;

import android.app.Activity;

import androidx.loader.content.AsyncTaskLoader;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.datastructures.forms.AuthIntentForm;
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm;
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

public class HalLoader extends AsyncTaskLoader<HalResponse>
{
    public final Activity activity;
    
    public final HalRequest request;
    
    public HalResponse result;
    
    public HalLoader(Activity activity, HalRequest request)
    {
        super(activity);
        this.activity = activity;
        this.request = checkNotNull(request);
    }
    
    public static HalLoader from(final Activity activity, final HalRequest request)
    {
        return new HalLoader(activity, request);
    }
    
    @Nullable
    public final HalResponse execute(HalReader hr, HalRequest request)
    {
        // This check runs on every call, including each chained recursive call, so a reset or
        // abandoned loader stops before sending the next request.
        if (isReset() || isAbandoned())
        {
            return null;
        }
        
        final ReadableRepresentation hal;
        final int responseCode;
        Object resource;
        final ReadableRepresentation errorResponse;
        
        switch (request.getMethod())
        {
            case GET:
                hal = hr.getHal(request.getPath());
                // Each response code is read from the reader right after its request, and every
                // later step uses this saved value.
                responseCode = hr.getResponseCode();
                break;
            case POST:
                // possible intent form was provided
                if (request.getBody().isPresent() && 
                    request.getBody().get() instanceof IntentForm)
                {
                    IntentForm intentForm = (IntentForm) request.getBody().get();
                    
                    hal = hr.sendForm(intentForm);
                    responseCode = hr.getResponseCode();
                    
                    // After a login form gets a 200 reply, the reply's access_token property is
                    // stored through the reader as the context token for its host.
                    if (intentForm instanceof AuthIntentForm)
                    {
                        if (responseCode == 200)
                        {
                            hr.storeContextToken(hr.getHost(), 
                                (String) hal.getProperties().get("access_token"), true);
                        }
                    }
                }
                else if (request.getBody().isPresent())
                {
                    hal = hr.postHal(request.getPath(), 
                        request.getBody().get().toString());
                    responseCode = hr.getResponseCode();
                }
                else
                {
                    hal = hr.postHal(request.getPath(), "{}");
                    responseCode = hr.getResponseCode();
                }
                break;
            case DELETE:
                hal = hr.getHal(HalReader.RequestMethod.DELETE, request.getPath());
                responseCode = hr.getResponseCode();
                break;
            default:
                throw new IllegalArgumentException("Unsupported method: " + request.getMethod());
        }
        
        if (hal != null)
        {
            // successful response
            resource = request.getTransform().apply(hal);
            errorResponse = null;
        }
        else
        {
            resource = null;
            // On failure the body stays empty, and the error representation comes from the reader
            // instead of the transform.
            errorResponse = hr.getErrorResponseRR();
        }

        HalResponse response = HalResponse.from(responseCode, resource, errorResponse);
                
        // unauthorized response signs the user out
        if (response.getResponseCode() == 401)
        {
            // A 401 signs the user out and yields null only when the activity is a
            // TVDataAccessActivity; from any other activity the 401 response carries on like any
            // other response.
            if (activity instanceof TVDataAccessActivity)
            {
                TVDataAccessActivity tdaActivity = (TVDataAccessActivity) activity;
                tdaActivity.signOut();
                return null;
            }
        }
        
        if (request.getThenable().isPresent())
        {
            // A thenable that returns null, as thenOpenLinkByName does when the link is missing,
            // gives a response with the original code and an empty body.
            resource = request.getThenable().get().apply(response);
            
            if (resource instanceof HalRequest)
            {
                // handle request from thenable in this Android loader
                return execute(hr, (HalRequest) resource);
            }
            else
            {
                // other type has been returned, use it as it is to construct final result
                return HalResponse.from(response.getResponseCode(), resource, errorResponse);
            }
        }
        else
        {
            return response;
        }
    }

    @Override
    public void deliverResult(HalResponse data)
    {
        if (isReset() || isAbandoned())
        {
            // the Loader has been reset; ignore the result
            return;
        }

        if (isStarted())
        {
            // The same cached instance is never delivered twice, and result is updated only while
            // the loader is started, so a result arriving while stopped is neither delivered nor
            // cached.
            if (result == data)
            {
                return;
            }

            super.deliverResult(data);
            result = data;
        }
    }
    
    @Override
    public void onCanceled(HalResponse data)
    {
        super.onCanceled(data);
        // A canceled load clears the cache, so the next start forces a fresh load.
        result = null;
    }

    @Nullable
    @Override
    public HalResponse loadInBackground()
    {
        return execute(new HalReader(activity, "xrtv"), request);
    }

    @Override
    public void onReset()
    {
        super.onReset();
        onStopLoading();
        result = null;
    }

    @Override
    public void onStartLoading()
    {
        // A cached response is delivered again without a new request; otherwise a background load
        // is started.
        if (result != null)
        {
            deliverResult(result);
        }
        else
        {
            forceLoad();
        }
    }
    
    @Override
    public void onStopLoading()
    {
        cancelLoad();
    }
}
