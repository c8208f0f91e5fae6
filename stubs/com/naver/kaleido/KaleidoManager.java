// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// makes and unloads clients, and holds the shared values that all clients of the process see.
package com.naver.kaleido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaleidoManager {

    private static AndroidContext context;
    private static final List<KaleidoClient> clients = new ArrayList<>();

    /**
     * A shared value by name: its access rule, its current value and the handles attached to it.
     */
    static class Shared {
        final KaleidoAcl acl;
        Object value;
        final List<SharedHandle> handles = new ArrayList<>();

        Shared(KaleidoAcl acl, Object value) {
            this.acl = acl;
            this.value = value;
        }
    }

    /**
     * A client's handle on a shared value.
     */
    abstract static class SharedHandle {
        final KaleidoClient client;
        final String name;
        final Shared shared;

        SharedHandle(KaleidoClient client, String name, Shared shared) {
            this.client = client;
            this.name = name;
            this.shared = shared;
        }

        abstract void notifyChanged();

        void checkWritable() {
            if (client.getAuthentication().getOwnerType() == Authentication.OwnerType.ANONYMOUS
                    && shared.acl.permission == PublicPermission.ALL_READ_LOGIN_READ_WRITE) {
                throw new IllegalStateException("anonymous client may not write " + name);
            }
        }

        /**
         * Stores the value and tells every handle attached to it, this one included.
         */
        void write(Object value) {
            List<SharedHandle> handles;
            synchronized (KaleidoManager.class) {
                shared.value = value;
                handles = new ArrayList<>(shared.handles);
            }
            for (SharedHandle handle : handles) {
                handle.notifyChanged();
            }
        }

        public void detach() {
            synchronized (KaleidoManager.class) {
                shared.handles.remove(this);
            }
        }
    }

    private static final Map<String, Shared> values = new HashMap<>();

    public static void init(AndroidContext androidContext) {
        context = androidContext;
    }

    public static synchronized KaleidoClient getClient(Authentication authentication, String clientType, String clientKey) {
        KaleidoClient client = new KaleidoClient(authentication, clientType, clientKey);
        clients.add(client);
        return client;
    }

    /**
     * Detaches every handle of the client and forgets it.
     */
    public static synchronized void unloadClient(KaleidoClient client) {
        for (Shared shared : values.values()) {
            for (SharedHandle handle : new ArrayList<>(shared.handles)) {
                if (handle.client == client) {
                    shared.handles.remove(handle);
                }
            }
        }
        client.connected = false;
        clients.remove(client);
    }

    /**
     * The shared value under the name; made with the initial value when create is set, else an
     * unknown name throws.
     */
    static synchronized Shared find(String name, DataTypeOptions options, boolean create, Object initial) {
        Shared shared = values.get(name);
        if (shared == null) {
            if (!create) {
                throw new IllegalStateException("no shared value " + name);
            }
            shared = new Shared(options == null ? KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE) : options.acl, initial);
            values.put(name, shared);
        }
        return shared;
    }

    static synchronized void register(SharedHandle handle) {
        handle.shared.handles.add(handle);
    }
}
