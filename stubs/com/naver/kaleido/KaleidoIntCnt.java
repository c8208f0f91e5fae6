// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// a named integer counter shared by the clients; each change tells every attached handle.
package com.naver.kaleido;

public class KaleidoIntCnt extends KaleidoManager.SharedHandle {

    private final DataHandler<KaleidoIntCnt> handler;

    private KaleidoIntCnt(KaleidoClient client, String name, KaleidoManager.Shared shared, DataHandler<KaleidoIntCnt> handler) {
        super(client, name, shared);
        this.handler = handler;
    }

    public static KaleidoIntCnt attach(KaleidoClient client, String name, DataTypeOptions options,
            DataHandler<KaleidoIntCnt> handler) {
        return open(client, name, options, handler, false);
    }

    public static KaleidoIntCnt attachOrCreate(KaleidoClient client, String name, DataTypeOptions options,
            DataHandler<KaleidoIntCnt> handler) {
        return open(client, name, options, handler, true);
    }

    private static KaleidoIntCnt open(KaleidoClient client, String name, DataTypeOptions options,
            DataHandler<KaleidoIntCnt> handler, boolean create) {
        KaleidoIntCnt counter = new KaleidoIntCnt(client, name, KaleidoManager.find(name, options, create, 0), handler);
        KaleidoManager.register(counter);
        return counter;
    }

    public int get() {
        synchronized (KaleidoManager.class) {
            return (Integer) shared.value;
        }
    }

    /**
     * Adds delta and returns the new count.
     */
    public int inc(int delta) {
        checkWritable();
        synchronized (KaleidoManager.class) {
            int value = (Integer) shared.value + delta;
            write(value);
            return value;
        }
    }

    public int dec() {
        return inc(-1);
    }

    @Override
    void notifyChanged() {
        if (handler != null) {
            handler.onChanged(this);
        }
    }
}
