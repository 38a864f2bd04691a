// Stand-in for the estv HTTP library's bundled gson TypeToken (outside code, not available here):
// captures the generic type of an anonymous subclass, which com.google.gson reads.
package com.tencent.estv.http.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        // A subclass with no type argument gives a ClassCastException here; gson throws its own
        // missing-type-parameter error.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
