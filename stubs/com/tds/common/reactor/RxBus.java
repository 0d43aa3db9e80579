package com.tds.common.reactor;

import com.tds.common.reactor.functions.Action1;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Stand-in for TapSDK's event bus: what is posted reaches every subscriber.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Events toObservable() {
        return new Events();
    }

    public class Events {
        public void subscribe(Action1<Object> onEvent, Action1<Throwable> onError) {
            bus.subscribe(onEvent::call, onError::call);
        }
    }
}
