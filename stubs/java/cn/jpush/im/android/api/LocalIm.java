// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): the in-process IM "server" behind JMessageClient.
// It keeps the accounts, each user's conversations and messages, delivers a sent message into the
// receiver's conversation, and hands events to the registered receivers as the SDK does: public
// onEvent(X) methods on a background thread, onEventMainThread(X) on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public final class LocalIm {
    public static final int ERROR_NOT_LOGGED_IN = 871300;
    public static final int ERROR_WRONG_PASSWORD = 801004;
    public static final int ERROR_USER_EXISTS = 898001;
    public static final int ERROR_FILE = 871311;
    public static final int ERROR_RETRACT = 855002;

    private static final Object LOCK = new Object();
    private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    /** owner user name -> (peer user name -> conversation), in creation order */
    private static final Map<String, Map<String, Conversation>> stores = new HashMap<String, Map<String, Conversation>>();
    /** messages received while their owner was signed out: owner -> conversations with new messages */
    private static final Map<String, Map<Conversation, List<Message>>> offline =
            new HashMap<String, Map<Conversation, List<Message>>>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<Object>();
    private static final AtomicInteger messageIds = new AtomicInteger();
    private static final AtomicLong serverIds = new AtomicLong();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-events");
        t.setDaemon(true);
        return t;
    });
    private static volatile Context context;
    private static volatile String current;
    private static volatile Handler mainHandler;

    private LocalIm() {
    }

    static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context context() {
        return context;
    }

    public static String currentUser() {
        return current;
    }

    public static int nextMessageId() {
        return messageIds.incrementAndGet();
    }

    public static long nextServerId() {
        return serverIds.incrementAndGet();
    }

    /** A new file for an image in the app's IM folder. */
    public static File newImageFile() {
        File dir = new File(context.getFilesDir(), "im/images");
        dir.mkdirs();
        return new File(dir, "img_" + nextServerId() + ".jpg");
    }

    // ---- accounts

    public static UserInfo user(String name) {
        synchronized (LOCK) {
            UserInfo u = users.get(name);
            if (u == null) {
                u = new UserInfo(users.size() + 1, name, "");
                users.put(name, u);
            }
            return u;
        }
    }

    /** Registers the account; false if the name is taken. */
    static boolean register(String name, String password) {
        synchronized (LOCK) {
            if (passwords.containsKey(name)) {
                return false;
            }
            passwords.put(name, password);
            user(name);
            return true;
        }
    }

    /**
     * Signs the user in. An account the IM has not seen is made on first login (the backend makes the
     * IM accounts, so any name it hands out may sign in); a known one must give its password.
     */
    static int login(String name, String password) {
        Map<Conversation, List<Message>> missed;
        synchronized (LOCK) {
            String known = passwords.get(name);
            if (known == null) {
                register(name, password);
            } else if (!known.equals(password)) {
                return ERROR_WRONG_PASSWORD;
            }
            current = name;
            missed = offline.remove(name);
        }
        if (missed != null) {
            for (Map.Entry<Conversation, List<Message>> e : missed.entrySet()) {
                dispatch(new OfflineMessageEvent(e.getKey(), e.getValue()));
            }
        }
        return 0;
    }

    static void logout() {
        current = null;
    }

    // ---- conversations

    /** owner's conversation with peer; made when create is true. owner null: a conversation kept nowhere. */
    public static Conversation conversation(String owner, String peer, boolean create) {
        synchronized (LOCK) {
            if (owner == null) {
                return create ? new Conversation(null, user(peer)) : null;
            }
            Map<String, Conversation> store = stores.get(owner);
            if (store == null) {
                store = new LinkedHashMap<String, Conversation>();
                stores.put(owner, store);
            }
            Conversation c = store.get(peer);
            if (c == null && create) {
                c = new Conversation(owner, user(peer));
                store.put(peer, c);
            }
            return c;
        }
    }

    /** The owner's conversations, the one with the newest message first. */
    static List<Conversation> conversations(String owner) {
        List<Conversation> list;
        synchronized (LOCK) {
            Map<String, Conversation> store = owner == null ? null : stores.get(owner);
            list = store == null ? new ArrayList<Conversation>() : new ArrayList<Conversation>(store.values());
        }
        java.util.Collections.sort(list, (a, b) -> Long.compare(newest(b), newest(a)));
        return list;
    }

    private static long newest(Conversation c) {
        Message m = c.getLatestMessage();
        return m == null ? 0 : m.getCreateTime();
    }

    static boolean delete(String owner, String peer) {
        synchronized (LOCK) {
            Map<String, Conversation> store = owner == null ? null : stores.get(owner);
            return store != null && store.remove(peer) != null;
        }
    }

    // ---- sending

    /** Sends on the main thread's next turn: the peer's conversation gets a copy, then the callback runs. */
    static void send(final Message message) {
        message.setStatus(MessageStatus.send_going);
        main(() -> {
            String owner = message.getConversation().getOwner();
            BasicCallback cb = message.getOnSendCompleteCallback();
            if (owner == null) {
                message.setStatus(MessageStatus.send_fail);
                if (cb != null) {
                    cb.gotResult(ERROR_NOT_LOGGED_IN, "user not logged in");
                }
                return;
            }
            Conversation peer = conversation(message.getTargetID(), owner, true);
            Message copy = peer.receive(message.getServerMessageId(), message.getCreateTime(), message.getContent());
            message.setStatus(MessageStatus.send_success);
            if (cb != null) {
                cb.gotResult(0, "Success");
            }
            if (peer.getOwner().equals(current)) {
                dispatch(new MessageEvent(copy));
            } else {
                synchronized (LOCK) {
                    Map<Conversation, List<Message>> missed = offline.get(peer.getOwner());
                    if (missed == null) {
                        missed = new LinkedHashMap<Conversation, List<Message>>();
                        offline.put(peer.getOwner(), missed);
                    }
                    List<Message> list = missed.get(peer);
                    if (list == null) {
                        list = new ArrayList<Message>();
                        missed.put(peer, list);
                    }
                    list.add(copy);
                }
            }
        });
    }

    // ---- events and threads

    static void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    static void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    /** Calls each receiver's public onEvent(event) on the event thread and onEventMainThread(event) on the main thread. */
    public static void dispatch(final Object event) {
        for (final Object receiver : receivers) {
            for (final Method m : receiver.getClass().getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) {
                    continue;
                }
                Runnable call = () -> {
                    try {
                        m.invoke(receiver, event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
                if (m.getName().equals("onEvent")) {
                    worker.execute(call);
                } else if (m.getName().equals("onEventMainThread")) {
                    main(call);
                }
            }
        }
    }

    public static void background(Runnable r) {
        worker.execute(r);
    }

    public static void main(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    public static void answer(final BasicCallback callback, final int code, final String desc) {
        if (callback != null) {
            main(() -> callback.gotResult(code, desc));
        }
    }
}
