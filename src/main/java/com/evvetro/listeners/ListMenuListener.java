/*
 * Three callbacks that each hand the implementer an MFBaseModel item, one for a click and two for
 * menu actions.
 */
package com.evvetro.listeners;

import com.evvetro.basecomponents.MFBaseModel;

public interface ListMenuListener
{
    public void     onItemClick         (MFBaseModel item);
    public void     onMenuClickOpenModel (MFBaseModel item);
    public void     onMenuClickCloseModel(MFBaseModel item);
}
