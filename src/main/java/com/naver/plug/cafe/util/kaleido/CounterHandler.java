/*
 * Wraps a shared integer counter from the Kaleido client and attaches it with access rules that
 * depend on whether the client's owner is anonymous or signed in. attach must run first. Until
 * then, and after any failed call, each read or update logs the exception and returns 0. The
 * object passes itself as the DataHandler, so the abstract subclass supplies the data callbacks.
 */
package com.naver.plug.cafe.util.kaleido;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.util.Logger;

public abstract class CounterHandler implements DataHandler<KaleidoIntCnt> {
    private static final Logger logger = Logger.getLogger(CounterHandler.class.getSimpleName());

    private static Handler handler = new Handler(Looper.getMainLooper());

    private KaleidoIntCnt counter;
    private final KaleidoClient client;
    private final String counterName;

    public CounterHandler(KaleidoClient client, String counterName) {
        this.client = client;
        this.counterName = counterName;
    }

    /**
     * Adds count to the counter and returns what inc reports. A thrown exception, including the
     * one raised while the counter is still unset, is logged and gives 0.
     */
    public int increment(int count) {
        try {
            return counter.inc(count);
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

    public void attach() {
        try {
            // An owner type other than the three handled cases leaves the counter unset.
            switch (client.getAuthentication().getOwnerType()) {
                case ANONYMOUS: {
                    DataTypeOptions options = new DataTypeOptions.Builder()
                            .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE))
                            .setMaxPullOperationSize(10)
                            .build();
                    // Anonymous owners only attach to a counter that already exists. NORMAL and
                    // MASTER owners use attachOrCreate with a different ACL.
                    counter = KaleidoIntCnt.attach(client, counterName, options, this);
                    break;
                }
                case NORMAL:
                case MASTER: {
                    DataTypeOptions options = new DataTypeOptions.Builder()
                            .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE))
                            .setMaxPullOperationSize(10)
                            .build();
                    counter = KaleidoIntCnt.attachOrCreate(client, counterName, options, this);
                    break;
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public void detach() {
        try {
            counter.detach();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public int get() {
        try {
            return counter.get();
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

    public int incrementOne() {
        return increment(1);
    }

    public int decrement() {
        try {
            return counter.dec();
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }
}
