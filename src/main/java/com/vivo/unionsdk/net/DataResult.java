package com.vivo.unionsdk.net;

/**
 * What a request gives back: parsers return their own subclass, and a request without a parser
 * gives a DataResult whose data is the answer's "data" object as a String to String map.
 */
public class DataResult {

    /**
     * Typed Object so parser subclasses can store their own data. The default request stores a
     * Map<String, String>.
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
