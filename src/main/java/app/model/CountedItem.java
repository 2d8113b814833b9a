/*
 * Holds a string with a count and turns them into a JSON object under Value and Count; a failed
 * put is ignored and the partial object returned.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class CountedItem extends JsonItem {

    public String value;
    public int count;

    public final JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("Value", value);
            retVal.put("Count", count);
        } catch (JSONException e) {
        }

        return retVal;
    }
}
