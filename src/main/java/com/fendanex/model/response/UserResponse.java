/*
 * Holds a user and a list of enlarge log entries. The user comes in through its setter, while
 * onDeserialize rebuilds the logs from the JSON "logs" array. Each element of that array is itself
 * a JSON array, which is handed to EnlargeLog.create to fill one entry.
 */
package com.fendanex.model.response;

import api.TypeDeserializer;

import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.entity.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class UserResponse extends HttpResponse implements TypeDeserializer {
    private static final long serialVersionUID = 1L;
    /**
     * onDeserialize leaves this untouched when "logs" is missing or empty, so getLogs can return
     * null.
     */
    private List<EnlargeLog> logs_;
    private User user;

    public List<EnlargeLog> getLogs() {
        return logs_;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void onDeserialize(Gson gson, JsonElement json, Type type) {
        // This cast, and getAsJsonObject, sit outside the try block. A "logs" value that is not an
        // array, or a non-object root, throws to the caller instead of being printed.
        JsonArray array = (JsonArray) json.getAsJsonObject().get("logs");
        if (array != null) {
            if (array.size() > 0) {
                // If an element fails, for example one that is not an array, the trace is printed
                // and logs_ keeps the entries added before it.
                try {
                    EnlargeLog log;
                    logs_ = new ArrayList<EnlargeLog>();
                    // Each log entry is built from its own element of the "logs" array.
                    for (int i = 0; i < array.size(); i++) {
                        JsonArray item = array.get(i).getAsJsonArray();
                        log = new EnlargeLog();
                        log.create(item);
                        logs_.add(log);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setLogs(List<EnlargeLog> logs) {
        this.logs_ = logs;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
