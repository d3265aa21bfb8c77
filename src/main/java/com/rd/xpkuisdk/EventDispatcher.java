/*
 * Delivers editor events from any thread to one registered listener on the Android main thread.
 * Each post method checks that a listener is set, wraps the context and optional path in a Message
 * with a numeric code, and sends it to a Handler bound to the main looper. handleMessage then
 * turns each code into one listener callback carrying a fixed event number. The listener is shared
 * through the singleton and is checked again on delivery, so a queued message goes to whatever
 * listener is current then, or is dropped if none is set.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.xpkuisdk.callback.EditorListener;

public final class EventDispatcher {


    /**
     * Bound to the main looper, so every listener callback runs on the UI thread no matter which
     * thread posted the event.
     */
    private final Handler handler;

    /**
     * Typed as Object and filled only through setListener; delivery tests it with instanceof, and
     * only an EditorListener receives callbacks.
     */
    private Object listener;

    /**
     * Message code 1, delivered as onPathEvent with event number 3.
     */
    private final int code_f = 1;

    /**
     * Created on the first getInstance call and then reused; XpkSdk sets the listener through it,
     * so posts made on this instance read that listener.
     */
    private static EventDispatcher instance;

    static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null makes later posts return without sending, and
     * makes queued messages be dropped on delivery.
     */
    final void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public EventDispatcher() {


        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Codes map to callbacks as follows: 1, 2, 7, 8 and 9 to path events 3, 1, 4, 5
                // and 2; 3 and 10 to code events 4 and 5; 4 to a context event; 5 to onBegin; and
                // 6 to onFinish.
                switch (msg.what) {
                    // The codes are final fields with constant initializers, so they are constant
                    // expressions and can label cases even though most are declared further down.
                    case code_f:
                        if (listener != null) {
                            // Path-carrying codes arrive with a MessagePayload in obj, and the
                            // cast relies on these codes never being sent with a bare Context.
                            MessagePayload payload = (MessagePayload) msg.obj;
                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onPathEvent(payload.context, 3, payload.path);
                            }
                        }

                        break;
                    case code_s:
                        if (listener != null) {
                            MessagePayload payload = (MessagePayload) msg.obj;
                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onPathEvent(payload.context, 1, payload.path);
                            }


                        }

                        break;
                    case code_t:
                        if (listener != null) {

                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onCodeEvent(4);
                            }
                        }

                        break;
                    case code_f0:
                        if (listener != null) {

                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onContextEvent((Context) msg.obj, msg.arg1);
                            }

                        }
                        break;
                    case code_f1:
                        if (listener != null) {

                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onBegin((Context) msg.obj);
                            }

                        }
                        break;

                    case code_s1:
                        if (listener != null) {
                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onFinish((Context) msg.obj);
                            }
                        }
                        break;
                    case code_f2:
                        if (listener != null) {
                            MessagePayload payload = (MessagePayload) msg.obj;
                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onPathEvent(payload.context, 4, payload.path);
                            }


                        }
                        break;
                    case code_s2:
                        if (listener != null) {
                            MessagePayload payload = (MessagePayload) msg.obj;
                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onPathEvent(payload.context, 5, payload.path);
                            }


                        }
                        break;
                    case code_f3:
                        if (listener != null) {
                            MessagePayload payload = (MessagePayload) msg.obj;
                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onPathEvent(payload.context, 2, payload.path);
                            }

                        }
                        break;
                    case code_t1:
                        if (listener != null) {

                            if (listener instanceof ConfigListener) {
                                // ConfigListener is not notified of this event
                            } else if (listener instanceof EditorListener) {
                                ((EditorListener) listener).onCodeEvent(5);
                            }
                        }

                        break;
                }
                // The Looper recycles the Message after handleMessage returns, so clearing obj
                // first keeps the Context and payload from lingering in the message pool.
                msg.obj = null;//减少内存
            }
        };
    }

    /**
     * Code 7 is delivered as path event 4, and code 9 as path event 2.
     */
    final private int code_f2 = 7;
    final private int code_f3 = 9;


    /**
     * Codes 2, 6 and 8 map to path event 1, onFinish and path event 5.
     */
    final private int code_s = 2;
    final private int code_s1 = 6;
    final private int code_s2 = 8;


    /**
     * Codes 3 and 10 both produce onCodeEvent, with 4 and 5 respectively.
     */
    final private int code_t = 3;
    final private int code_t1 = 10;

    /**
     * Code 4 becomes onContextEvent with the message's arg1, and code 5 becomes onBegin.
     */
    final private int code_f0 = 4;
    final private int code_f1 = 5;


    /**
     * Reports path event 1 for the given file; nothing is queued and no payload is built when no
     * listener is registered.
     */
    final void postCode2(Context context, String path) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_s);
            msg.obj = new MessagePayload(context, path);
            msg.sendToTarget();
        }
    }

    /**
     * Reports path event 2 through code 9.
     */
    final void postCode9(Context context, String path) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_f3);
            msg.obj = new MessagePayload(context, path);
            msg.sendToTarget();
        }
    }

    /**
     * Reports path event 3 through code 1.
     */
    final void postCode1(Context context, String path) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_f);
            msg.obj = new MessagePayload(context, path);
            msg.sendToTarget();
        }
    }

    /**
     * Reports path event 5 through code 8.
     */
    final void postCode8(Context context, String path) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_s2);
            msg.obj = new MessagePayload(context, path);
            msg.sendToTarget();
        }
    }

    /**
     * Delivered as onCodeEvent(5) on the main thread.
     */
    final void postResult(Context object, int arg1, int arg2) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_t1);
            msg.obj = object;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();
        }
    }

    /**
     * Delivered as onContextEvent(context, 5), since arg1 is fixed at 5 here.
     */
    final void postCode4(Context object) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_f0);
            msg.obj = object;
            msg.arg1 = 5;
            msg.sendToTarget();
        }
    }

    /**
     * Delivered as onBegin(context).
     */
    final void postCode5(Context object) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_f1);
            msg.obj = object;
            msg.sendToTarget();
        }
    }

    /**
     * Delivered as onFinish(context).
     */
    final void postCode6(Context object) {
        if (listener != null) {
            Message msg = handler.obtainMessage(code_s1);
            msg.obj = object;
            msg.sendToTarget();
        }
    }

    /**
     * A non-static inner class, so each payload also holds a reference to the dispatcher; the
     * message lets go of it when handleMessage clears msg.obj.
     */
    final private class MessagePayload {
        Context context;
        String path;

        public MessagePayload(Context context, String path) {
            this.context = context;
            this.path = path;
        }
    }
}
