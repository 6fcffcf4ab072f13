/*
 * One class serves both as an Observable source and as a consumer, with its behaviour picked by
 * kind and its input held in target, both fixed at construction. subscribe ignores kind and always
 * runs the enlarge pipeline, blocking on each network call in turn on whatever thread subscribes
 * it. accept branches on kind: 16 reports an error to an attached view, and every other kind
 * treats the item as a user reply guarded by a session key. Each enlarge config's outcome is
 * written to EnlargeTaskStore before its event is emitted, so the store already agrees with any
 * status a subscriber sees.
 */
package tasks;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.response.EnlargeResponse;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.SignUploadResponse;
import com.fendanex.model.response.UserResponse;
import com.google.gson.JsonObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

import api.ApiProvider;
import api.FragmentNavigator;
import app.core.AppUtils;
import app.core.EnlargeTaskStore;
import app.core.SessionKey;
import app.core.UploadUtils;
import app.core.UserSession;
import app.enlarge.EnlargePresenter;
import app.enlarge.EnlargeStatusResult;
import app.view.BaseView;
import util.Logger;

/**
 * Several small jobs, chosen by kind; target is what the job works on.
 * 15: enlarge worker (target = List of EnlargeConfig). For each config it emits code 0, uploads
 * the file, emits 1 (with input) or 2 (upload failed), then creates the task and emits 3 with
 * the server's reply (null when the call failed).
 * 16: error consumer of the image picking (target = EnlargePresenter).
 * 17: doOnNext of GET user that stores the user while the session key still holds (target = key).
 * 25: the QR save of PayFragment (target = PayFragment), read by QrBitmapSubscriber.
 */
public final class RxJob implements ObservableOnSubscribe<Object>, Consumer<Object> {
    public final int kind;
    public final Object target;

    public RxJob(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        FendaNexApplication app = FendaNexApplication.getInstance();
        // Configs run one at a time in list order, and an empty list emits only onComplete. A
        // target that is not a List throws ClassCastException here, whatever kind is.
        for (Object item : (List) target) {
            EnlargeConfig config = (EnlargeConfig) item;
            // The rows belong to the main thread; results carry the tid and the new input only.
            EnlargeConfig result = new EnlargeConfig();
            result.tid = config.tid;
            // Emitted before any network work, so every config yields either 0 then 2, or 0, 1
            // then 3.
            emitter.onNext(new EnlargeStatusResult(0, result, null));
            SignUploadResponse upload = null;
            try {
                // Any exception from the upload falls through with upload still null, the same as
                // a null reply.
                upload = UploadUtils.uploadImage(config.file_mime_type, UploadUtils.buildObjectKey(config.file_name), config.file_uri);
            } catch (Exception e) {
                Logger.error("Upload failed: " + e);
            }
            if (upload == null) {
                // The failure is stored before its event, and the loop moves on to the next config
                // instead of abandoning the rest.
                EnlargeTaskStore.updateTaskResult(app, config.tid, null, false);
                emitter.onNext(new EnlargeStatusResult(2, result, null));
                continue;
            }
            // result is the same object in events 0, 1 and 3, so a subscriber holding the first
            // event sees input appear from this point on.
            result.input = upload.getFileurl();
            EnlargeTaskStore.markTaskProcessing(app, config.tid, upload.getFileurl(), upload.getStorage());
            emitter.onNext(new EnlargeStatusResult(1, result, null));
            EnlargeResponse response = null;
            try {
                // The whole config is serialized with the navigator's Gson, then input and storage
                // are added or overwritten, so the task body always carries the upload's location.
                JsonObject conf = FragmentNavigator.getGson().toJsonTree(config).getAsJsonObject();
                conf.addProperty("input", upload.getFileurl());
                conf.addProperty("storage", upload.getStorage());
                // blockingFirst waits on this thread; an error lands in the catch and leaves
                // response null, which ok below treats as a failure.
                response = ApiProvider.getService().createTask(conf.toString()).blockingFirst();
            } catch (Exception e) {
                Logger.error("Create task failed: " + e);
            }
            boolean ok = HttpResponse.isResponseOk(response);
            // ok guards getInfo, so a failed or missing reply stores null info with the failure
            // flag, while a good one stores its info.
            EnlargeTaskStore.updateTaskResult(app, config.tid, ok ? response.getInfo() : null, ok);
            emitter.onNext(new EnlargeStatusResult(3, result, response));
        }
        emitter.onComplete();
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            // obj is the Throwable from image picking; when no view is attached, the error is
            // dropped without touching any screen.
            case 16: {
                EnlargePresenter presenter = (EnlargePresenter) target;
                if (presenter.isViewAttached()) {
                    ((BaseView) presenter.view).hideLoading();
                    ((BaseView) presenter.view).showError((Throwable) obj);
                }
                return;
            }
            // Every kind except 16 lands here, casting obj to UserResponse and target to
            // SessionKey.
            default: {
                UserResponse response = (UserResponse) obj;
                UserSession session = AppUtils.userSession;
                // Holding the session's lock means no other block synchronized on this session can
                // run between the validity check and the two writes.
                synchronized (session) {
                    // A user is stored only when the reply is OK, carries a user, and the key
                    // captured with this job still holds; anything else is ignored silently.
                    if (HttpResponse.isResponseOk(response) && response.getUser() != null
                            && session.isSessionValid((SessionKey) target)) {
                        session.setUser(response.getUser());
                        // The in-memory session gets the user first, then the saved copy gets the
                        // same user.
                        UserSession.saveUser(FendaNexApplication.getInstance(), response.getUser());
                    }
                }
            }
        }
    }
}
