/*
 * Performs the final step of a request chain over the exchange the chain already opened. It writes
 * the request headers, sends the body when the method allows one, finishes the request side, then
 * reads the response headers and attaches the body as an unread stream. The call, connection and
 * codec all come from that one exchange, so they share its state. Every IOException raised by a
 * codec step is passed to exchange.trackFailure and then rethrown. The request side is finished
 * before the final headers are read, except for duplex bodies, which go on writing while the
 * response arrives.
 */
package api;

/**
 * A copy of OkHttp's CallServerInterceptor that was merged into AppInterceptor as its default
 * mode. The app never used that mode; the copy is kept here, out of the build (see pom.xml and
 * README). okhttp3's own interceptor does this work.
 */
final class CallServerInterceptorCopy {
    // --- from AppInterceptor.java
import streams.BodySource;
import streams.BufferedSink;
import streams.BufferedSource;

import transport.HttpCall;
import transport.HttpConnection;
import transport.ResponseBodySource;

    // --- from AppInterceptor.java
                    // Terminal step: writes the request and reads the response over the exchange
                    // the chain already opened.
                    InterceptorChainImpl interceptorChainImpl = (InterceptorChainImpl) interceptorChain;
                    Exchange exchange = interceptorChainImpl.exchange;
                    HttpCall codecHolder = (HttpCall) exchange.call;
                    HttpConnection connection = (HttpConnection) exchange.connection;
                    HttpCodec httpCodec = (HttpCodec) exchange.codec;
                    Request originalRequest = interceptorChainImpl.request;
                    RequestBody requestBody = originalRequest.body;
                    // Taken before the headers are written, and later stored as
                    // sentRequestAtMillis.
                    long time = System.currentTimeMillis();
                    try {
                        // Lets the catch below see IOException from calls that do not declare it.
                        if (false) {
                            throw (IOException) null;
                        }
                        httpCodec.writeRequestHeaders(originalRequest);
                    } catch (IOException e) {
                        // The failure is recorded on the exchange and then rethrown unchanged, so
                        // the caller still gets the original IOException. Each codec step below
                        // does the same.
                        exchange.trackFailure(e);
                        throw e;
                    }
                    ResponseBuilder responseBuilder;
                    /**
                     * Both conditions must hold. A method that allows a body but has a null body
                     * takes the else branch, and so does a method that permits no body even when
                     * one is set.
                     */
                    if (HttpMethodHelper.permitsRequestBody(originalRequest.method) && requestBody != null) {
                        // With Expect: 100-continue, the headers are flushed and the server's
                        // answer is read before any body is sent. A non-null builder means a final
                        // status arrived instead of 100, so the body is skipped.
                        if ("100-continue".equalsIgnoreCase(originalRequest.headers.get("Expect"))) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                httpCodec.flushRequest();
                            } catch (IOException e) {
                                exchange.trackFailure(e);
                                throw e;
                            }
                            // A null result here means the body is still to be sent in the next
                            // block.
                            responseBuilder = exchange.readResponseHeaders(true);
                        } else {
                            responseBuilder = null;
                        }
                        if (responseBuilder == null) {
                            // A duplex body is not closed here because the caller keeps writing to
                            // it. The headers are flushed first so the server can start
                            // responding.
                            if (requestBody.isDuplex()) {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    httpCodec.flushRequest();
                                } catch (IOException e2) {
                                    exchange.trackFailure(e2);
                                    throw e2;
                                }
                                // The second argument to createRequestBody matches isDuplex, which
                                // tells the exchange whether the sink stays open after this step
                                // returns.
                                BufferedSink bufferedSink = new BufferedSink(exchange.createRequestBody(originalRequest, true));
                                requestBody.writeTo(bufferedSink);
                            } else {
                                BufferedSink bufferedSink = new BufferedSink(exchange.createRequestBody(originalRequest, false));
                                requestBody.writeTo(bufferedSink);
                                // Closing ends a non-duplex body.
                                bufferedSink.close();
                            }
                        } else {
                            // The body was never sent, so the request side is marked done.
                            codecHolder.messageDone(exchange, true, false, null);
                            // When the connection is not HTTP/2, it takes no new exchanges because
                            // this request's body was never written on it.
                            if (connection.http2Connection == null) {
                                httpCodec.connection().noNewExchanges();
                            }
                        }
                    } else {
                        // Methods without a body, or a null body, finish the request side right
                        // after the headers.
                        codecHolder.messageDone(exchange, true, false, null);
                        responseBuilder = null;
                    }
                    // Duplex bodies are still being written, so only the other cases finish the
                    // request here.
                    if (requestBody == null || !requestBody.isDuplex()) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // This runs only after the body has been written and closed, or
                            // skipped, so the codec sees a complete request.
                            httpCodec.finishRequest();
                        } catch (IOException e3) {
                            exchange.trackFailure(e3);
                            throw e3;
                        }
                    }
                    // The builder is null unless a final status already arrived during the
                    // 100-continue step.
                    if (responseBuilder == null) {
                        // The result is used without a null check, because its fields are set on
                        // the next lines.
                        responseBuilder = exchange.readResponseHeaders(false);
                    }
                    /**
                     * The same request, protocol and sent time are set on every builder, including
                     * the one read after an unexpected 100.
                     */
                    responseBuilder.request = originalRequest;
                    responseBuilder.protocol = connection.protocol;
                    responseBuilder.sentRequestAtMillis = time;
                    /**
                     * This time is taken after the headers were read. Received minus sent
                     * therefore covers writing the request and waiting for the response headers,
                     * but not reading the body.
                     */
                    responseBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                    Response response = responseBuilder.build();
                    int code = response.code;
                    // A 100 that arrived without being asked for is dropped, and the next headers
                    // are read as the real response. Only one 100 is skipped.
                    if (code == 100) {
                        ResponseBuilder continueBuilder = exchange.readResponseHeaders(false);
                        continueBuilder.request = originalRequest;
                        continueBuilder.protocol = connection.protocol;
                        continueBuilder.sentRequestAtMillis = time;
                        continueBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                        response = continueBuilder.build();
                        // code is updated so that the 204/205 check below tests the real status
                        // and not 100.
                        code = response.code;
                    }
                    /**
                     * The body is attached on a builder made from the headers-only response, and
                     * result is built from that builder.
                     */
                    ResponseBuilder builder = response.newBuilder();
                    StreamResponseBody streamBody;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The body is streamed and not read here. Its length is what the codec
                        // reports from the headers.
                        String contentType = Response.header("Content-Type", response);
                        long contentLength = httpCodec.reportedContentLength(response);
                        BodySource source = httpCodec.openResponseBodySource(response);
                        ResponseBodySource bodySource = new ResponseBodySource(exchange, source, contentLength);
                        streamBody = new StreamResponseBody(contentType, contentLength, new BufferedSource(bodySource));
                    } catch (IOException e4) {
                        exchange.trackFailure(e4);
                        throw e4;
                    }
                    builder.body = streamBody;
                    Response result = builder.build();
                    ResponseBody responseBody = result.body;
                    Request finalRequest = result.request;
                    // Connection: close on either the request or the response stops the connection
                    // from being reused.
                    if ("close".equalsIgnoreCase(finalRequest.headers.get("Connection")) || "close".equalsIgnoreCase(Response.header("Connection", result))) {
                        httpCodec.connection().noNewExchanges();
                    }
                    // 204 and 205 must carry no body, so a positive length is a protocol error. A
                    // null body counts as -1 and passes. For example, a 204 with length 12 throws.
                    if ((code == 204 || code == 205) && (responseBody != null ? responseBody.contentLength() : -1L) > 0L) {
                        throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: " + (responseBody != null ? Long.valueOf(responseBody.contentLength()) : null));
                    }
                    /**
                     * The returned body has not been read yet, so reading it happens after this
                     * method returns.
                     */
                    return result;
}
