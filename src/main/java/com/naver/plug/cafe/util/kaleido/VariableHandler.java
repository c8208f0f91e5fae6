/*
 * Wraps a shared Kaleido variable holding values of type T and attaches it with access rules that
 * depend on whether the client's owner is anonymous or signed in. Nothing happens until attach
 * succeeds: set is ignored, get returns null, and detach logs the exception it meets. The object
 * passes itself as the DataHandler, so the abstract subclass supplies the data callbacks.
 */
package com.naver.plug.cafe.util.kaleido;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.util.Logger;

public abstract class VariableHandler<T> implements DataHandler<KaleidoVariable<T>> {
    private static final Logger logger = Logger.getLogger(VariableHandler.class.getSimpleName());

    private static Handler handler = new Handler(Looper.getMainLooper());

    private KaleidoVariable<T> variable;
    private final KaleidoClient client;
    private final String name;
    /**
     * Passed to attach so that the variable's values are read as T.
     */
    private final Class<T> valueClass;

    public VariableHandler(KaleidoClient client, String name, Class<T> valueClass) {
        this.client = client;
        this.name = name;
        this.valueClass = valueClass;
    }

    public void attach() {
        try {
            // Anonymous owners only attach, which needs the variable to exist already. NORMAL and
            // MASTER owners may create it. Any other owner type leaves the variable null.
            switch (client.getAuthentication().getOwnerType()) {
                case ANONYMOUS: {
                    DataTypeOptions options = new DataTypeOptions.Builder()
                            .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE))
                            .setMaxPullOperationSize(100)
                            .build();
                    variable = KaleidoVariable.attach(client, name, options, valueClass, this);
                    break;
                }
                case NORMAL:
                case MASTER: {
                    DataTypeOptions options = new DataTypeOptions.Builder()
                            .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE))
                            .setMaxPullOperationSize(100)
                            .build();
                    variable = KaleidoVariable.attachOrCreate(client, name, options, valueClass, this);
                    break;
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public void set(T value) {
        if (variable == null) {
            return;
        }

        try {
            variable.set(value);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public void detach() {
        try {
            variable.detach();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Returns null both when nothing is attached and when reading throws, so a null result cannot
     * be told apart from a stored null.
     */
    public T get() {
        try {
            if (variable != null) {
                return variable.get();
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }
}
