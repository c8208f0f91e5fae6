// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// a named value of one type shared by the clients; set tells every attached handle.
package com.naver.kaleido;

public class KaleidoVariable<T> extends KaleidoManager.SharedHandle {

    private final Class<T> valueClass;
    private final DataHandler<KaleidoVariable<T>> handler;

    private KaleidoVariable(KaleidoClient client, String name, KaleidoManager.Shared shared, Class<T> valueClass,
            DataHandler<KaleidoVariable<T>> handler) {
        super(client, name, shared);
        this.valueClass = valueClass;
        this.handler = handler;
    }

    public static <T> KaleidoVariable<T> attach(KaleidoClient client, String name, DataTypeOptions options,
            Class<T> valueClass, DataHandler<KaleidoVariable<T>> handler) {
        return open(client, name, options, valueClass, handler, false);
    }

    public static <T> KaleidoVariable<T> attachOrCreate(KaleidoClient client, String name, DataTypeOptions options,
            Class<T> valueClass, DataHandler<KaleidoVariable<T>> handler) {
        return open(client, name, options, valueClass, handler, true);
    }

    private static <T> KaleidoVariable<T> open(KaleidoClient client, String name, DataTypeOptions options,
            Class<T> valueClass, DataHandler<KaleidoVariable<T>> handler, boolean create) {
        KaleidoVariable<T> variable = new KaleidoVariable<>(client, name,
                KaleidoManager.find(name, options, create, null), valueClass, handler);
        KaleidoManager.register(variable);
        return variable;
    }

    public T get() {
        synchronized (KaleidoManager.class) {
            return valueClass.cast(shared.value);
        }
    }

    public void set(T value) {
        checkWritable();
        write(value);
    }

    @Override
    void notifyChanged() {
        if (handler != null) {
            handler.onChanged(this);
        }
    }
}
