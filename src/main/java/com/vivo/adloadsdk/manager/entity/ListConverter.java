package com.vivo.adloadsdk.manager.entity;

import com.vivo.adloadsdk.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ListConverter{

    /**
     * Always returns an empty immutable list whatever is stored, so saved net types are not read
     * back; adding to the result throws.
     */
    public List<Integer> convertFromDatabaseValue(String databaseValue) {
        return Collections.EMPTY_LIST;
    }

    /**
     * Null is returned if the array cannot be built, and the failure is logged.
     */
    public String convertToDatabaseValue(List<Integer> entityProperty) {
        try {
            return new JSONArray(entityProperty).toString();
        } catch (Exception e) {
            Logger.warn("ListConverter", "convertToDatabaseValue error", e);
            return null;
        }
    }
}
