package com.eltaza.display

// Callback that does nothing.
private object DisplayAppNoop {
    /**
     * Being a single shared object, passing it never allocates a new callback.
     */
    operator fun invoke() {}
}
