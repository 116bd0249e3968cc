// Stand-in for io.flutter.embedding.engine.dart.DartExecutor (Flutter embedding): there is no Dart VM,
// so a test (or a run) plays the Dart side here:
//   callFromDart(channel, method, args) delivers a MethodCall to the handler the app registered on
//   that channel and returns the Reply (success / error / notImplemented, captured when it comes);
//   getSentCalls() / sentOn(channel) list what native code sent to Dart with invokeMethod.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<SentCall> sent = new ArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        synchronized (sent) {
            sent.add(new SentCall(channel, method, arguments));
        }
    }

    /** The handler registered on the channel, or null. */
    public MethodChannel.MethodCallHandler getHandler(String channel) {
        return handlers.get(channel);
    }

    /**
     * Plays a Dart call: runs the channel's handler on this thread. A handler that replies later
     * (posted, coroutines) fills the Reply then. No handler: notImplemented. A RuntimeException
     * thrown by the handler becomes an error reply "error" (the throwable is kept in the Reply).
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.throwable = e;
            if (!reply.isReplied()) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return reply;
    }

    /** Everything native code sent to Dart, oldest first (a copy). */
    public List<SentCall> getSentCalls() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** What native code sent to Dart on one channel, oldest first. */
    public List<SentCall> sentOn(String channel) {
        List<SentCall> result = new ArrayList<>();
        for (SentCall call : getSentCalls()) {
            if (call.channel.equals(channel)) {
                result.add(call);
            }
        }
        return result;
    }

    public void clearSentCalls() {
        synchronized (sent) {
            sent.clear();
        }
    }

    /** One native-to-Dart call. */
    public static final class SentCall {
        public final String channel;
        public final String method;
        public final Object arguments;

        SentCall(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** The answer the Dart side gets; a second answer throws IllegalStateException, as on a real channel. */
    public static final class Reply implements MethodChannel.Result {
        private volatile boolean replied;
        private volatile boolean success;
        private volatile boolean notImplemented;
        private volatile Object result;
        private volatile String errorCode;
        private volatile String errorMessage;
        private volatile Object errorDetails;
        volatile Throwable throwable;

        private synchronized void once() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
        }

        @Override
        public void success(Object result) {
            once();
            this.result = result;
            this.success = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            once();
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            once();
            this.notImplemented = true;
        }

        public boolean isReplied() { return replied; }

        public boolean isSuccess() { return success; }

        public boolean isError() { return replied && !success && !notImplemented; }

        public boolean isNotImplemented() { return notImplemented; }

        public Object getResult() { return result; }

        public String getErrorCode() { return errorCode; }

        public String getErrorMessage() { return errorMessage; }

        public Object getErrorDetails() { return errorDetails; }

        /** The exception the handler threw, if any. */
        public Throwable getThrowable() { return throwable; }

        @Override
        public String toString() {
            if (!replied) return "Reply{pending}";
            if (success) return "Reply{success " + result + "}";
            if (notImplemented) return "Reply{notImplemented}";
            return "Reply{error " + errorCode + " " + errorMessage + "}";
        }
    }
}
