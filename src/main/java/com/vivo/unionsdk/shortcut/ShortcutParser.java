/*
 * Turns the shortcuts server's JSON answer into ShortcutItem objects. parseData walks the "data"
 * array and copies each object's fields with opt reads, so missing keys become empty strings or
 * zero. It also decodes an optional base64 "icon" into a Bitmap.
 */
package com.vivo.unionsdk.shortcut;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.unionsdk.net.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcuts server's answer: "data" is a list of shortcuts; an "icon" comes as base64 image
 * data.
 */
public class ShortcutParser extends ResponseParser<List<ShortcutItem>> {

    @Override
    protected List<ShortcutItem> parseData(JSONObject json) {
        List<ShortcutItem> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("data");
        // No "data" array gives an empty list, never null.
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (object == null) {
                continue;
            }
            ShortcutItem item = new ShortcutItem();
            item.setId(object.optString("id"));
            item.setTitle(object.optString("title"));
            item.setLinkAddr(object.optString("linkAddr"));
            item.setShowType(object.optInt("showType"));
            item.setVersionRange(object.optString("versionRange"));
            item.setVersionExclude(object.optString("versionExclude"));
            item.setEffectiveAfter(object.optLong("effectiveAfter"));
            item.setEffectiveBefore(object.optLong("effectiveBefore"));
            String icon = object.optString("icon");
            // Without an icon the item's Bitmap stays null.
            if (!TextUtils.isEmpty(icon)) {
                byte[] data = Base64.decode(icon, Base64.DEFAULT);
                // decodeByteArray gives null for bytes that are not an image, leaving the icon
                // unset.
                item.setIcon(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            items.add(item);
        }
        return items;
    }
}
