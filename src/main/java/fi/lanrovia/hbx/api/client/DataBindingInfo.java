/*
 * Empty class carrying the @BindingBuildInfo annotation from the data-binding library.
 */
package fi.lanrovia.hbx.api.client;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
