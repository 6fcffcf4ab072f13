/*
 * Performs the local logout inside an Rx subscription, then emits the current time in milliseconds
 * once and completes. An exception thrown by logout reaches the subscriber as onError, and onNext
 * is then never called.
 */
package callbacks;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import app.core.AppUtils;

/**
 * Background work behind a confirmed settings action. Kind 4 is the logout: the user is logged
 * out locally and the time is emitted, so MultiDispatcher kind 11 can update the settings screen.
 */
public final class LogoutSource implements ObservableOnSubscribe {
    public final int kind;

    public LogoutSource(int kind) {
        this.kind = kind;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        AppUtils.userSession.logout();
        emitter.onNext(System.currentTimeMillis());
        emitter.onComplete();
    }
}
