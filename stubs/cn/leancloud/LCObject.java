package cn.leancloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's object (LeanCloud's SDK, not to be had here): an object id and the data the server holds.
 */
public class LCObject {
    protected String objectId;
    protected final Map<String, Object> serverData = new HashMap<>();

    public String getObjectId() {
        return objectId;
    }

    public Map<String, Object> getServerData() {
        return serverData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + objectId + ", serverData=" + serverData + '}';
    }
}
