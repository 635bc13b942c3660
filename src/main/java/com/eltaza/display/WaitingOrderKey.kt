package com.eltaza.display

private object WaitingOrderKey {
    /**
     * Lazy keys must be unique, so no two waiting orders may share an orderNo.
     */
    operator fun invoke(o: DisplayOrder): Any = o.orderNo
}
