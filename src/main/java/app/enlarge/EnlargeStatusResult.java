/*
 * Immutable holder that pairs a status code with the EnlargeConfig it concerns and an
 * EnlargeResponse, read by EnlargeResultConsumer type 0.
 */
package app.enlarge;

import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.response.EnlargeResponse;

public final class EnlargeStatusResult {
    public final int code;
    public final EnlargeConfig config;
    public final EnlargeResponse response;

    public EnlargeStatusResult(int code, EnlargeConfig config, EnlargeResponse response) {
        this.code = code;
        this.config = config;
        this.response = response;
    }
}
