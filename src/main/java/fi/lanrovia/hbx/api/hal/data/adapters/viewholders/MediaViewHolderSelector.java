package fi.lanrovia.hbx.api.hal.data.adapters.viewholders;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Maps data classes to view holder classes and builds holders by reflection.
 */
public class MediaViewHolderSelector {

    // view holder classes for data classes MUST have a constructor with two arguments: outer instance and root view
    public final HashMap<Class, Class> viewHolderClasses = new HashMap<>();

    /**
     * Selector class to determine viewholder class depending on media data class
     */
    public MediaViewHolderSelector() {
    }

    /**
     * Instantiates the view holder class via reflection.
     */
    public static MediaItemViewHolder getObjectFromType(Class clazz, Object one, View two)
    {
        // Any exception from construction, whether missing constructor, access, abstract class or
        // a throwing constructor, is rethrown as an unchecked IllegalStateException with the cause
        // kept.
        try {
            // This loop only reads constructor names and parameter types into locals and has no
            // effect on the result.
            Constructor[] constructors = clazz.getConstructors();
            for (Constructor m : constructors) {
                String name = m.getName();
                Class[] types = m.getParameterTypes();
                for (Class t : types) {
                    String gt = t.getName();
                }
            }

            // clazz is an inner class, so its constructor takes the outer instance first
            Constructor constructor = clazz.getConstructor(clazz.getDeclaringClass(), View.class);

            // now pass the actual params
            return (MediaItemViewHolder) constructor.newInstance(one, two);
        }
        catch (NoSuchMethodException ex) {
            // A missing (declaring class, View) public constructor ends up here, so a registered
            // holder that is not a public inner class fails at lookup.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        catch (InvocationTargetException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        catch (InstantiationException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * @param mediaClass - data class
     * @param viewHolderClass - view holder class
     * @return builder
     */
    public MediaViewHolderSelector addClassView(Class mediaClass, Class viewHolderClass) {
        // A second registration for the same data class replaces the first.
        viewHolderClasses.put(mediaClass, viewHolderClass);
        return this;
    }

    /**
     * @param mediaClass - data class
     * @param parent outer instance of the view holder class
     * @param rootView rootView to attach view holder to
     * @return new viewholder
     */
    public MediaItemViewHolder getViewHolder(Class mediaClass, Object parent, View rootView) {
        // Lookup is by exact class, so a subclass of a registered data class is not matched and
        // throws below.
        Class clazz = viewHolderClasses.get(mediaClass);
        if (clazz == null)
            throw new IllegalStateException("Class not found for type: " + mediaClass);
        return getObjectFromType(clazz, parent, rootView);
    }

    /**
     * @param mediaClass - data class
     * @return get view holder class for certain media class
     */
    public Class getViewHolderClass(Class mediaClass) {
        // Unlike getViewHolder, an unregistered data class falls back to the base holder class
        // instead of throwing.
        return viewHolderClasses.containsKey(mediaClass) ?
                viewHolderClasses.get(mediaClass) : MediaItemViewHolder.class;
    }

}
