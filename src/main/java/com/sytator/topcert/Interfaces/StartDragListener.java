/*
 * Callback through which a list row asks its owner to start dragging it.
 */
package com.sytator.topcert.Interfaces;

import com.sytator.topcert.ViewHolders.OrganizeHolder;

public interface StartDragListener {

    void requestDrag(OrganizeHolder viewHolder);
}
