package com.vivo.adloadsdk.manager.entity;

import com.vivo.adloadsdk.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ListConverter{

    /**
     * Reads back the JSON array that convertToDatabaseValue writes. A value that cannot be read
     * gives an empty immutable list (adding to it throws), and the failure is logged.
     */
    public List<Integer> convertFromDatabaseValue(String databaseValue) {
        try {
            JSONArray array = new JSONArray(databaseValue);
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
            return list;
        } catch (Exception e) {
            Logger.warn("ListConverter", "convertFromDatabaseValue error", e);
            return Collections.EMPTY_LIST;
        }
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
