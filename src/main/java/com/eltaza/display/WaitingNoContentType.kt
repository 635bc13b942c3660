package com.eltaza.display

// All items share the same (null) content type.
private object WaitingNoContentType {
    /**
     * The argument is ignored, so every item reports the same type.
     */
    operator fun invoke(it: Any?): Any? = null
}
