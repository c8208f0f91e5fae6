package com.naver.plug.cafe.util.kaleido;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.AndroidContext;
import com.naver.kaleido.AndroidSyncAgents;
import com.naver.kaleido.Authentication;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Holds at most one client per subclass. The client is created on the first connect and cleared on
 * disconnect.
 */
abstract class KaleidoConnection {
    private static final Logger logger = Logger.getLogger(KaleidoConnection.class.getSimpleName());

    private KaleidoClient client;
    protected String clientKey;
    /** Who asked for the client (KaleidoHelper.connect) and still uses it. */
    final Set<KaleidoHelper.ConnectCallback> callbacks = new LinkedHashSet<>();

    abstract Authentication createAuthentication();

    /**
     * Blocks the calling thread until the realtime connect finishes. If it is interrupted or
     * fails, the client is unloaded and null is returned, so a later connect tries again.
     */
    KaleidoClient connect(final Activity activity,
                          String userId) {
        if (client == null) {
            // Init takes the application context, so the client does not hold on to the Activity.
            KaleidoManager.init(new AndroidContext(activity.getApplication()));
            clientKey = buildClientKey(userId);
            client = KaleidoManager.getClient(createAuthentication(),
                    getClientType(), clientKey);
            // Registered either way, so a later sign-in still makes a new client.
            registerEventBus();
            try {
                client.connect(AndroidSyncAgents.createRealtime(true)).get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error(e);
                KaleidoManager.unloadClient(client);
                client = null;
                return null;
            }
            logger.log("connect!!! ", new Object[] {});
        } else {
            logger.log("connect. but already connected ", new Object[] {});
        }
        return client;
    }

    private void syncClient(KaleidoClient client) {
        if (client != null) {
            try {
                client.sync().get();
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Waits for a sync before unloading, then nulls the field so a later connect builds a new
     * client. Returns false when nothing was connected.
     */
    private boolean detachClient() {
        boolean isDetached = false;
        logger.log("detach Kaleido" + client, new Object[] {});
        if (client != null) {
            syncClient(client);
            KaleidoManager.unloadClient(client);
            client = null;
            isDetached = true;
        }
        return isDetached;
    }

    private void registerEventBus() {
        EventBus.register(this);
    }

    private void unregisterEventBus() {
        EventBus.unregister(this);
    }

    abstract String buildClientKey(String userKey);

    abstract String getClientType();

    boolean isConnected() {
        return client != null;
    }

    protected KaleidoClient getClient() {
        return client;
    }

    void disconnect() {
        logger.log("disconnect Kaleido", new Object[] {});
        // Unregisters only when a client was really detached, matching the single registration
        // made in connect.
        boolean isDetached = detachClient();
        if (isDetached) {
            unregisterEventBus();
        }
    }

    void sync() {
        syncClient(client);
    }

    /**
     * A sign-in or a logout makes the client again, for the member now signed in or anonymous, and
     * hands the new one to everyone that used the old one.
     */
    public void onEvent(LoginManager.LoginStateEvent event) {
        disconnect();
        for (KaleidoHelper.ConnectCallback callback : new ArrayList<>(callbacks)) {
            KaleidoHelper.connect(GlinkSdk.getActivity(), callback);
        }
    }
}
