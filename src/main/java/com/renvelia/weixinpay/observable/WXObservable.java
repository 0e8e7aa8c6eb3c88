/*
 * Process-wide java.util.Observable singleton. Its notifyObservers marks itself changed first, so
 * every call reaches the registered observers instead of being dropped as unchanged.
 */
package com.renvelia.weixinpay.observable;

import java.util.Observable;

public class WXObservable extends Observable {

    private static WXObservable observable = new WXObservable();

    private WXObservable() {
    }

    public static WXObservable getInstance() {
        return observable;
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
