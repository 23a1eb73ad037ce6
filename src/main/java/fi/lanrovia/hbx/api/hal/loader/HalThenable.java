/*
 * Raw Function on a HalResponse; returning a HalRequest makes HalLoader chain it.
 */
package fi.lanrovia.hbx.api.hal.loader;

import com.google.common.base.Function;

public interface HalThenable extends Function
{
}
