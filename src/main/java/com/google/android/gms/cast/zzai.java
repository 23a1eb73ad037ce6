/*
 * Declares five named Feature constants, each created with version 1L. All five are gathered in
 * zzdj in declaration order, so they can be handed over as one array.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.Feature;

public final class zzai {

    public static final Feature zzde = new Feature("cxless_client_minimal", 1L);

    public static final Feature a = new Feature("cxless_caf_control", 1L);

    public static final Feature zzdg = new Feature("module_flag_control", 1L);

    public static final Feature b = new Feature("discovery_hint_supply", 1L);

    public static final Feature c = new Feature("relay_casting_set_active_account", 1L);

    public static final Feature[] zzdj = {zzde, a, zzdg, b, c};

}
