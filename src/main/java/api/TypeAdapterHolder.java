/*
 * Pairs a class with a new Gson instance from the json package.
 */
package api;

import json.Gson;

public final class TypeAdapterHolder {

    public final Gson gson;

    public final Class type;

    public TypeAdapterHolder(Class cls) {
        this.type = cls;
        this.gson = new Gson();
    }
}
